/*
 * The server's answer with the update list of material statistics, as UpdatedAtDto entries.
 */
package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.MetaDto
import com.elberex.core.data.api.BaseElberexBean

class MaterialsStatisticUpdateResponse : BaseElberexBean<MaterialsStatisticUpdateResponse.Success, Any>() {
    class Success(val materials: List<UpdatedAtDto>?, val meta: MetaDto?)
}
