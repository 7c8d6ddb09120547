/*
 * A header component with title, count, margins and a clickable flag, where name repeats title.
 */
package com.elberex.core.data

class HeaderComponent(val title: String, val count: Int = 0, val marginTop: Int = 0, val marginBottom: Int = 0, val clickable: Boolean = false) : Component {
    val name: String get() = title
}
