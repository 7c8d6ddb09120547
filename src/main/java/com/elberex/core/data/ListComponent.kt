/*
 * Wraps a list of ComponentData; items is just another name for value.
 */
package com.elberex.core.data

class ListComponent(val value: List<ComponentData>) : Component {
    val items: List<ComponentData> get() = value
}
