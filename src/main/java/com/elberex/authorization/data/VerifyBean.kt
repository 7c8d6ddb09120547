package com.elberex.authorization.data

import com.google.gson.annotations.SerializedName

/**
 * The answer to "confirm my e-mail or phone": the code was sent (with its resend time).
 */
class VerifyBean(
    @SerializedName("verified") val verified: VerifyCodeBean = VerifyCodeBean()
)
