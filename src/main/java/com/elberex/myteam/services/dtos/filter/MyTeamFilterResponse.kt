package com.elberex.myteam.services.dtos.filter

/**
 * GET myteam/filters: the kinds of employee filters the manager has (group types and form
 * questions).
 */
class MyTeamFilterResponse(
    val groups: List<FilterDto>?,
    val forms: List<FilterDto>?,
) {
    class FilterDto(
        val id: Int?,
        val name: String?,
        val type: String?,
    )
}
