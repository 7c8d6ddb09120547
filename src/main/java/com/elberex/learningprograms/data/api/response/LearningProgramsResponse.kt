/*
 * The server's answer to a program list: program DTOs and meta, in Success.
 */
package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.MetaDto
import com.elberex.core.data.api.BaseElberexBean

class LearningProgramsResponse : BaseElberexBean<LearningProgramsResponse.Success, Any>() {
    class Success(val learningPrograms: List<LearningProgramDto>?, val meta: MetaDto?)
}
