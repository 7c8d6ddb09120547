package com.elberex.user_api.data.network

import com.google.gson.annotations.SerializedName

/**
 * A group of the user with its chain of sub-groups.
 */
class UserGroupDto(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("child") val child: UserGroupDto?
)
