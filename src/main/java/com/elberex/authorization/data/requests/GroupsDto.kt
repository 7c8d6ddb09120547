package com.elberex.authorization.data.requests

import com.google.gson.annotations.SerializedName

/**
 * A page of groups of the org hierarchy.
 */
class GroupsDto(
    @SerializedName("items") val items: List<Group>? = null
) {
    class Group(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String?,
        @SerializedName("has_children") val hasChildren: Boolean = false,
        @SerializedName("path") val path: String? = null
    )
}
