/*
 * Holds a parent id; id is a read-only alias of value.
 */
package com.elberex.core.data

class ParentIdComponent(val value: Int) : Component {
    val id: Int get() = value
}
