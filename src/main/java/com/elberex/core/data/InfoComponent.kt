package com.elberex.core.data

/**
 * An info line of an item with an optional icon. Callers name the text `infoText` or
 * `description`.
 */
class InfoComponent(
    infoText: String? = null,
    val icon: Int? = null,
    description: String? = null
) : Component {
    val info: String = infoText ?: description ?: ""
}
