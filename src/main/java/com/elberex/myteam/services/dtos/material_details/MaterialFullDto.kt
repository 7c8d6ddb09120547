package com.elberex.myteam.services.dtos.material_details

/**
 * A material with the team's employees assigned to it.
 */
class MaterialFullDto(
    val material: MaterialDto,
    val users: List<UserDto>,
)
