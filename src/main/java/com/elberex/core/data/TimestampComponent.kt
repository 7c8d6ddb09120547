package com.elberex.core.data

class TimestampComponent(val timeMs: Long) : Component {
    /** A time the models keep as an Int. */
    constructor(time: Int) : this(time.toLong())

    val timestamp: Long get() = timeMs
}
