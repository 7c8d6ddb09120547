package com.elberex.core.data

/**
 * The type of the entity an item shows (e.g. "tests", "learning_program").
 */
class TypeStringComponent(typeString: String) : Component {
    val type: String = typeString
}
