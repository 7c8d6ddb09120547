package com.elberex.myteam.services.dtos.employees

import com.elberex.common_api.data.network.ImageDto

/**
 * An employee (or a sub-manager, isChief 1) of the team with his progress per material type.
 */
class EmployeesEmployeeDto(
    val id: Int?,
    val name: String?,
    val image: ImageDto?,
    val order: Int?,
    val progress: List<ProgressDto>?,
    /** Unix seconds. */
    val lastActive: Int?,
    val employeesCount: Int?,
    @get:JvmName("chiefFlag")
    val isChief: Int?,
) {

    /** 1 for a sub-manager, as the server sends it; read as a call by the converter. */
    fun isChief(): Int? = isChief

    /** The employee's materials of one type by state. */
    class ProgressDto(
        val type: String?,
        val amount: AmountDto?,
    )

    class AmountDto(
        val notStarted: Int?,
        val fail: Int?,
        val success: Int?,
    )
}
