package com.elberex.authorization.data.requests

import com.google.gson.annotations.SerializedName

/**
 * An e-mail or phone to confirm.
 */
class VerifyRequestBean(
    @SerializedName("email") val email: String? = null,
    @SerializedName("phone") val phone: String? = null
)
