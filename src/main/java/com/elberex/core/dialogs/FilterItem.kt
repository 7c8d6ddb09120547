package com.elberex.core.dialogs

/**
 * A choice of the filter dialog: its label and whether it is ticked.
 */
class FilterItem(
    val name: String,
    var checked: Boolean = false
)
