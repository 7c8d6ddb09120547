package com.elberex.core.data

class CountComponent(val count: Long, val string: String) : Component {
    val value: Long get() = count
    val text: String get() = string
}
