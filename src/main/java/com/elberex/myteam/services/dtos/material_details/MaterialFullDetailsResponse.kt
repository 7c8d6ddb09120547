package com.elberex.myteam.services.dtos.material_details

import com.elberex.core.data.api.ErrorBean

/**
 * GET myteam/{materialType}/{materialId}/employees: the material and its employees.
 */
class MaterialFullDetailsResponse(
    val success: MaterialFullDto,
    val error: ErrorBean<Any>? = null,
)
