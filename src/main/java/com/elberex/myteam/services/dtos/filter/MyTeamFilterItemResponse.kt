package com.elberex.myteam.services.dtos.filter

/**
 * A page of filter choices: groups (myteam/employees/groups) or form questions and their answers
 * (myteam/employees/form-answers).
 */
class MyTeamFilterItemResponse(
    val items: List<ItemDto>?,
) {
    /** A choice; [value] is what a form answer filter sends back, [hasChildren] a group with subgroups. */
    class ItemDto(
        val id: Int?,
        val name: String?,
        val value: String?,
        val type: String?,
        val hasChildren: Int?,
    )
}
