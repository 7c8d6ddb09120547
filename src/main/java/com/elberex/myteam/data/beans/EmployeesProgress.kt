package com.elberex.myteam.data.beans

import com.elberex.myteam.services.dtos.employees.EmployeesEmployeeDto

/**
 * An employee's materials of one type by state; missing counts are 0.
 */
class EmployeesProgress(dto: EmployeesEmployeeDto.ProgressDto) {

    val type: String = dto.type.orEmpty()

    val amount: Amount = Amount(
        dto.amount?.notStarted ?: 0,
        dto.amount?.fail ?: 0,
        dto.amount?.success ?: 0,
    )

    class Amount(
        val notStarted: Int,
        val fail: Int,
        val success: Int,
    )
}
