package com.elberex.user_api.data.network

import com.google.gson.annotations.SerializedName

/**
 * A successful sign-in: the session tokens, when the company settings last changed and the
 * profile.
 */
class UserAuthDto(
    @SerializedName("access_token") val accessToken: String?,
    @SerializedName("refresh_token") val refreshToken: String?,
    @SerializedName("settings_updated_at") val settingsUpdatedAt: Long,
    @SerializedName("profile") val profile: UserDto?
)
