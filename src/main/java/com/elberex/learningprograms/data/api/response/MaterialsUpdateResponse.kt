/*
 * The server's answer with the update list of materials, as UpdatedAtDto entries, and meta.
 */
package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.MetaDto
import com.elberex.core.data.api.BaseElberexBean

class MaterialsUpdateResponse : BaseElberexBean<MaterialsUpdateResponse.Success, Any>() {
    class Success(val materials: List<UpdatedAtDto>?, val meta: MetaDto?)
}
