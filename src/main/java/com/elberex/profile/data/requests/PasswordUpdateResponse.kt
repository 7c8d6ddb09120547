package com.elberex.profile.data.requests

import com.google.gson.annotations.SerializedName

/** The server's answer to a password change: fresh tokens and when the settings changed. */
class PasswordUpdateResponse(
    @SerializedName("access_token")
    val accessToken: String?,
    @SerializedName("refresh_token")
    val refreshToken: String?,
    @SerializedName("settings_updated_at")
    val settingsUpdatedAt: Long?
)
