package com.elberex.core.data

/**
 * The components of a [ComponentData] by their class.
 */
class ComponentMap() : HashMap<Class<out Component>, Component>() {

    constructor(components: Map<Class<out Component>, Component>) : this() {
        putAll(components)
    }

    inline fun <reified T : Component> get(): T? = get(T::class.java) as? T
}
