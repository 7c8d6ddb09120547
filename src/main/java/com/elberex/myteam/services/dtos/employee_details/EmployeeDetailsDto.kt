package com.elberex.myteam.services.dtos.employee_details

import com.elberex.common_api.data.network.ImageDto
import com.elberex.core.data.api.KeyValue
import com.elberex.core.data.user.Chief
import com.elberex.core.view.results_widget.Widget

/**
 * GET myteam/employees/{user_id}/info: the employee's profile as the manager sees it: the card
 * (name, avatar, last activity, whether the manager keeps the employee among favorites (1), the
 * employee's chief), the progress widgets, the data tab's sections (contacts, forms, groups; rows
 * as [KeyValue]) and, asked with withGroups=1, the employee's groups with their paths.
 */
class EmployeeDetailsDto(
    val id: Int,
    val name: String?,
    val lastName: String?,
    val image: ImageDto?,
    val position: String?,
    val lastActive: Long?,
    val isFavorite: Int? = null,
    val chief: Chief? = null,
    val widgets: List<Widget>? = null,
    val info: List<InfoSectionDto>? = null,
    val groups: List<GroupDto>? = null,
) {
    /** A section of the data tab: its title and rows. */
    class InfoSectionDto(
        val name: String?,
        val items: List<KeyValue>?,
    )

    /** A group of the employee: its name and the names of the groups above it, top first. */
    class GroupDto(
        val id: Int,
        val name: String?,
        val path: List<String>?,
    )
}
