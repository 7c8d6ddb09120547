package com.elberex.myteam.services.dtos.material_details

/**
 * An employee row of a material's details as the older list answer sends it.
 */
class MaterialDetailsEmployeeDto(
    val id: Int?,
    val name: String?,
)
