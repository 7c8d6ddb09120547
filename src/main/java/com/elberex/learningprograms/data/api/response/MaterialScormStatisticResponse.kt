package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.MetaDto
import com.elberex.core.data.api.BaseElberexBean

/** SCORM state of materials: the material id and its saved data. */
class MaterialScormStatisticResponse : BaseElberexBean<MaterialScormStatisticResponse.Success, Any>() {
    class Success(val materials: List<ScormDto>?, val meta: MetaDto?) {
        /** The materials' states; none when the answer has no list. */
        val items: List<ScormDto>
            get() = materials.orEmpty()
    }
    class ScormDto(val id: Int, val data: String?, val updatedAt: Long?)
}
