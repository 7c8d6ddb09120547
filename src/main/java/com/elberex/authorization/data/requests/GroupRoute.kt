package com.elberex.authorization.data.requests

import com.google.gson.annotations.SerializedName

/**
 * The chain of groups from a root group down to a group.
 */
class GroupRoute(
    @SerializedName("route") val route: List<GroupsDto.Group>? = null
)
