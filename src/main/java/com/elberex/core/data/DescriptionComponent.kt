package com.elberex.core.data

/**
 * The description line of an item. Callers name it `description`, `value` or `content`.
 */
class DescriptionComponent(
    description: String? = null,
    value: String? = null,
    content: String? = null
) : Component {
    val description: String = description ?: value ?: content ?: ""
}
