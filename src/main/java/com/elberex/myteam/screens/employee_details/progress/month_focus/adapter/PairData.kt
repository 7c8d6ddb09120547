/*
 * An open base type that holds only the month-focus type string, which InfoPair extends.
 */
package com.elberex.myteam.screens.employee_details.progress.month_focus.adapter

open class PairData(
    val monthFocus: String
)
