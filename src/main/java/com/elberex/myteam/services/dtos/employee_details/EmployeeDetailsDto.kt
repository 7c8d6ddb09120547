package com.elberex.myteam.services.dtos.employee_details

import com.elberex.common_api.data.network.ImageDto

/**
 * GET myteam/employees/{user_id}/info: the employee's card (with groups when asked).
 */
class EmployeeDetailsDto(
    val id: Int,
    val name: String?,
    val image: ImageDto?,
    val position: String?,
    val lastActive: Long?,
    val groups: List<String>?,
)
