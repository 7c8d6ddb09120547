package com.elberex.core.data

/**
 * The title of an item.
 */
class TitleComponent(val title: String) : Component {

    /** The same as [title], for callers that call it as a getter. */
    @JvmName("titleOf")
    fun getTitle(): String = title
}
