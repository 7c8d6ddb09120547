package com.elberex.core.data

/**
 * A list item described by the components it carries, one per component class. Built with
 * `ComponentData { +TitleComponent(...); +IsNewComponent }`, or from components or another
 * item's map.
 */
class ComponentData(components: Map<Class<out Component>, Component>) {

    val data: ComponentMap = ComponentMap(components)

    constructor(vararg components: Component) : this(emptyMap()) {
        components.forEach { plusAssign(it) }
    }

    constructor(init: ComponentData.() -> Unit) : this(emptyMap()) {
        init()
    }

    /** Adds the component, replacing one of the same class; a null adds nothing. */
    operator fun Component?.unaryPlus() {
        this?.let { plusAssign(it) }
    }

    /** Adds the component made from the string, only when the string is neither null nor empty. */
    fun String?.ifNotEmpty(component: (String) -> Component?) {
        if (!isNullOrEmpty()) +component(this)
    }

    /** Adds the component made from the id, only when the id is set (neither null nor 0). */
    fun Int?.ifNotEmpty(component: (Int) -> Component?) {
        if (this != null && this != 0) +component(this)
    }

    /** Removes the component of this one's class. */
    operator fun Component.unaryMinus() {
        minusAssign(this)
    }

    /** Adds the component, as `+component` does inside the builder. */
    @JvmName("add")
    fun unaryPlus(component: Component) {
        plusAssign(component)
    }

    operator fun plusAssign(component: Component) {
        data[component.javaClass] = component
    }

    operator fun minusAssign(component: Component) {
        data.remove(component.javaClass)
    }

    operator fun minusAssign(type: Class<out Component>) {
        data.remove(type)
    }

    inline fun <reified T : Component> minusAssign() {
        data.remove(T::class.java)
    }

    /** Whether a component of this one's class is present. */
    operator fun contains(component: Component): Boolean = data.containsKey(component.javaClass)

    operator fun contains(type: Class<out Component>): Boolean = data.containsKey(type)

    @Suppress("UNCHECKED_CAST")
    operator fun <T : Component> get(type: Class<T>): T? = data[type] as? T

    fun <T : Component> getData(type: Class<T>): T? = get(type)

    /** The same as [data], for callers that call it as a getter. */
    @JvmName("dataOf")
    fun getData(): ComponentMap = data

    inline fun <reified T : Component> get(): T? = data[T::class.java] as? T

    inline fun <reified T : Component> data(): T? = data[T::class.java] as? T

    inline fun <reified T : Component> getOrNull(): T? = data[T::class.java] as? T

    inline fun <reified T : Component> getOrDefault(): T? = data[T::class.java] as? T

    override fun toString(): String = "ComponentData(${data.values})"
}
