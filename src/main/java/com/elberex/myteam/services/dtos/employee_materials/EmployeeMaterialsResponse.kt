package com.elberex.myteam.services.dtos.employee_materials

import com.elberex.myteam.services.dtos.employee_details.EmployeeDetailsMaterialDto

/**
 * GET myteam/employees/{userId}/materials: the employee and the materials assigned to him.
 */
class EmployeeMaterialsResponse(
    val user: UserDto,
    val materials: List<EmployeeDetailsMaterialDto>,
) {
    /** The employee; lastActive in Unix seconds. */
    class UserDto(
        val id: Int,
        val name: String?,
        val lastActive: Long,
    )
}
