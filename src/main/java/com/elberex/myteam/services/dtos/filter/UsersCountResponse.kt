package com.elberex.myteam.services.dtos.filter

/**
 * Answer of POST myteam/employees/filter/count: how many employees match the filter.
 */
class UsersCountResponse(
    val count: Int?,
)
