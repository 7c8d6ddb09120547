package com.elberex.core.data

/**
 * The id of the entity an item shows. Callers name the id `value` or `id`.
 */
class IdComponent(value: Int? = null, id: Int? = null) : Component {
    val id: Int = value ?: id ?: 0
}
