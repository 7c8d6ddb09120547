package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.MetaDto
import com.elberex.core.data.api.BaseElberexBean

/** Material statistics (a page of them, or those just recorded by materials/stat/update). */
class MaterialsStatisticMetaResponse : BaseElberexBean<MaterialsStatisticMetaResponse.Success, Any>() {
    class Success(val materials: List<MaterialStatisticDto>?, val meta: MetaDto?)
}
