/*
 * Wraps any object; get<T>() returns it cast to T, or null when the cast fails.
 */
package com.elberex.core.data

class ItemComponent(val item: Any?) : Component {
    val value: Any? get() = item
    inline fun <reified T> get(): T? = item as? T
}
