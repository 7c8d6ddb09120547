/*
 * Holds one employee row of a team list with progress totals over their materials. Rows sort by
 * the order field and can be matched by a name search.
 */
package com.elberex.myteam.data.beans

import com.elberex.commonresources.data.api.Image

/**
 * [isChief] - Является ли пользователь руководителем
 * */
class EmployeeListBean(
        val id: Int,
        val name: String = "",
        val image: Image = Image(),
        val order: Int = 0,
        val progress: List<EmployeesProgress> = emptyList(),
        val lastActiveDate: String = "",
        val employeesCount: Int = 0,
        isChief: Int = PERSON_NOT_CHIEF
) : Comparable<EmployeeListBean> {

    companion object {
        const val TYPE_TOP_MANAGER = 0
        const val TYPE_MANAGER = 1
        const val TYPE_EMPLOYEE = 2
    }

    /**
     * Only a raw value equal to PERSON_IS_CHIEF (1) gives true; 0, 2 or any other number gives
     * false.
     */
    val isChief: Boolean = isChief == PERSON_IS_CHIEF

    override fun compareTo(other: EmployeeListBean): Int = order.compareTo(other.order)
    fun filter(search: String): Boolean {
        // Both sides are lowercased and the query is trimmed of spaces and control characters, so
        // a blank query matches every name.
        return name.lowercase().contains(search.lowercase().trim { it <= ' ' })
    }

    /**
     * Each total is summed once on first read and then cached. For example, amounts (1,2,3) and
     * (0,1,0), taken as notStarted, fail and success, give totals of 1, 3 and 3, and
     * totalMaterials of 7.
     */
    val totalNotStartedMaterials: Int by lazy {
        var result = 0
        progress.forEach {
            result += it.amount.notStarted
        }
        result
    }

    val totalFailedMaterials: Int by lazy {
        var result = 0
        progress.forEach {
            result += it.amount.fail
        }
        result
    }

    val totalPassedMaterials: Int by lazy {
        var result = 0
        progress.forEach {
            result += it.amount.success
        }
        result
    }

    val totalMaterials: Int by lazy {
        var result = 0
        progress.forEach {
            result += (it.amount.notStarted + it.amount.fail + it.amount.success)
        }
        result
    }

}

private const val PERSON_IS_CHIEF = 1
private const val PERSON_NOT_CHIEF = 0
