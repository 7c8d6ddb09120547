package com.elberex.myteam.services.dtos.materials

/**
 * One status of a material for the team: how many employees and attempts are in it.
 */
class StatusDto(
    val name: String?,
    val regularName: String?,
    val users: Int?,
    val attempts: Int?,
)
