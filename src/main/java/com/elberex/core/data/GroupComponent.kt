/*
 * A component pairing a header item with its child items, where group repeats header.
 */
package com.elberex.core.data

class GroupComponent(val header: ComponentData, val items: List<ComponentData>) : Component {
    val group: ComponentData get() = header
}
