package com.elberex.myteam.screens.reports

/**
 * A tap on a report group's header: [expanded] is whether the group is open now.
 */
interface OnExpandClick {
    fun onClick(expanded: Boolean, adapterPosition: Int)
}
