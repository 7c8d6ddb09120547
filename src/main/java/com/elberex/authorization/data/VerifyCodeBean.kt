package com.elberex.authorization.data

import com.google.gson.annotations.SerializedName

/**
 * A code was sent: seconds until another one may be asked for.
 */
class VerifyCodeBean(
    @SerializedName("resend_time") val resendTime: Int = 0,
    @SerializedName("expire_time") val expireTime: Int = 0
)
