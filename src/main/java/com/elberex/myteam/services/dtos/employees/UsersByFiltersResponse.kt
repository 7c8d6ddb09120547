package com.elberex.myteam.services.dtos.employees

import com.elberex.common_api.data.network.MetaDto

/**
 * One page of the employees that match a filter.
 */
class UsersByFiltersResponse(
    val users: List<EmployeesEmployeeDto>,
    val meta: MetaDto,
)
