package com.elberex.myteam.services.dtos.filter

/**
 * Answer of POST myteam/user-filters/save: the filter as stored.
 */
class SaveUserFilterDto(
    val filter: UserFilterDto,
)
