/*
 * Declares a callback with one argument-free method for widget clicks.
 */
package com.elberex.myteam.screens.employee_details

interface OnWidgetClickListener {
    fun onWidgetClick()
}
