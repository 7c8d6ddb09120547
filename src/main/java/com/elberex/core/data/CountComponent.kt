package com.elberex.core.data

class CountComponent(val count: Long, val string: String) : Component {
    /** The count as a whole number of pages or items. */
    val value: Int get() = count.toInt()
    val text: String get() = string
}
