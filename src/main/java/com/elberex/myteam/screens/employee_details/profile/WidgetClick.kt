package com.elberex.myteam.screens.employee_details.profile

/**
 * Taken by the presenter of a profile screen: a click on one of its widgets ("badge", "results",
 * "team", "rating", "kpi", "discover", ...), with the clicked item's id and data where there is one.
 */
interface WidgetClick {
    fun onWidgetClick(type: String, id: Int? = null, arg: Any? = null, callback: ((Any?) -> Unit)? = null)
}
