package com.elberex.core.data

/**
 * The module an item belongs to: its id and its title. Callers name them `value`/`title`,
 * `id`/`name` or give the title as `modulePlural`.
 */
class ModuleComponent(
    value: Int? = null,
    title: String? = null,
    id: Int? = null,
    name: String? = null,
    modulePlural: String? = null
) : Component {
    val moduleId: Int = value ?: id ?: 0
    val moduleName: String = title ?: name ?: modulePlural ?: ""
}
