/*
 * Keeps employee beans in memory, keyed by id; a lookup returns the last bean stored under that
 * id, or null.
 */
package com.elberex.myteam.data

import com.elberex.myteam.data.beans.EmployeeListBean

class EmployeeRepository {

    private val cache = mutableMapOf<Int, EmployeeListBean>()

    fun addList(employees: List<EmployeeListBean>) {
        // A duplicate id, within the list or already cached, is replaced by the later bean.
        cache.putAll(employees.associateBy { it.id })
    }

    fun add(employeeListBean: EmployeeListBean) {
        cache[employeeListBean.id] = employeeListBean
    }

    fun get(id: Int): EmployeeListBean? {
        return cache[id]
    }

    fun clear(){
        cache.clear()
    }
}
