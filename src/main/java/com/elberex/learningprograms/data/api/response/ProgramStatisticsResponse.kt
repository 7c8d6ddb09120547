/*
 * Response whose success part carries the user's program statistics list and its meta, both
 * possibly null.
 */
package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.MetaDto
import com.elberex.core.data.api.BaseElberexBean

class ProgramStatisticsResponse : BaseElberexBean<ProgramStatisticsResponse.Success, Any>() {
    class Success(val learningPrograms: List<ProgramStatisticDto>?, val meta: MetaDto?)
}
