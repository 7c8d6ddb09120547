package com.elberex.core.data

class TimestampComponent(val timeMs: Long) : Component {
    val timestamp: Long get() = timeMs
}
