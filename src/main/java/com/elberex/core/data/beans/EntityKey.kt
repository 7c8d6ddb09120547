package com.elberex.core.data.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Names one entity of the app: its type (e.g. "learning_programs") and its id within the type.
 * Callers name the parts `type`/`id`, `entity_type`/`entity_id` or `entityCode`/`entityId`.
 */
class EntityKey(
    type: String? = null,
    id: Int? = null,
    entity_type: String? = null,
    entity_id: Int? = null,
    entityCode: String? = null,
    entityId: Int? = null
) : Serializable {

    @SerializedName("entity_type")
    val type: String = type ?: entity_type ?: entityCode ?: ""

    @SerializedName("entity_id")
    val id: Int = id ?: entity_id ?: entityId ?: 0

    val entityType: String
        get() = type

    val entityId: Int
        get() = id

    override fun equals(other: Any?): Boolean =
        other is EntityKey && other.type == type && other.id == id

    override fun hashCode(): Int = 31 * type.hashCode() + id

    override fun toString(): String = "EntityKey($type, $id)"
}
