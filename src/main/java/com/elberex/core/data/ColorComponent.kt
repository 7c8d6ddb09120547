package com.elberex.core.data

class ColorComponent(val color: Int) : Component {

    /** The same as [color], for callers that call it as a getter. */
    @JvmName("colorOf")
    fun getColor(): Int = color
}
