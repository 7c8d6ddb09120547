package com.elberex.myteam.services.dtos.filter

/**
 * Answer of GET myteam/user-filters.
 */
class UserFiltersListDto(
    val items: List<UserFilterDto>,
)
