/*
 * The server's answer with a list of materials and meta, in Success.
 */
package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.MetaDto
import com.elberex.core.data.api.BaseElberexBean

class MaterialsResponse : BaseElberexBean<MaterialsResponse.Success, Any>() {
    class Success(val materials: List<MaterialDto>?, val meta: MetaDto?)
}
