/*
 * A component with a float value and its unit, also read as text.
 */
package com.elberex.core.data

class CountFloatComponent(val value: Float, val unit: String) : Component {
    val text: String get() = unit
}
