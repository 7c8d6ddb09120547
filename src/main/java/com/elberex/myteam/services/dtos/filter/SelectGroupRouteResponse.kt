package com.elberex.myteam.services.dtos.filter

/**
 * GET myteam/group-route/{id}: the groups from the root down to the given group.
 */
class SelectGroupRouteResponse(
    val route: List<RouteDto>?,
) {

    class RouteDto(
        val id: Int,
        val name: String?,
    )
}
