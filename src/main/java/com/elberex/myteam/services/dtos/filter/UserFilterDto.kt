package com.elberex.myteam.services.dtos.filter

/**
 * A filter the user saved under a name (team_materials, team_report_user_activity, ...).
 */
class UserFilterDto(
    val name: String?,
    val value: FilterDataDto?,
    val id: Int?,
    val userId: Int?,
    /** 1 while the filter is the default one (nothing chosen). */
    val isDefault: Int? = null,
)
