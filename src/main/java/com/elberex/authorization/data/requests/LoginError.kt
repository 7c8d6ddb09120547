package com.elberex.authorization.data.requests

import com.google.gson.annotations.SerializedName

/**
 * The log of a "too many attempts" error (3017): seconds until the account is unlocked.
 */
class LoginError(
    @SerializedName("expires_in") val expiresIn: Int = 0
)
