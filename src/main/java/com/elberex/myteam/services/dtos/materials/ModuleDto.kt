package com.elberex.myteam.services.dtos.materials

/**
 * One module of GET myteam/modules: a learning module whose materials the team has.
 */
class ModuleDto(
    val id: Int,
    val type: String?,
    val name: String?,
)
