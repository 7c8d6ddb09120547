/*
 * Gson fills the page straight from JSON, so items and meta stay null when their keys are missing
 * and readers must check both before use.
 */
package com.elberex.authorization.data.requests

import com.elberex.core.data.api.Meta
import com.google.gson.annotations.SerializedName

/**
 * A page of groups of the org hierarchy.
 */
class GroupsDto(
    @SerializedName("items") val items: List<Group>? = null,
    @SerializedName("meta") val meta: Meta? = null
) {
    /**
     * One group: has_children marks a group with groups under it, and name and path may come back
     * null.
     */
    class Group(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String?,
        @SerializedName("has_children") val hasChildren: Boolean = false,
        @SerializedName("path") val path: String? = null
    )
}
