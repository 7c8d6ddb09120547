package com.elberex.authorization.data.models

/** A confirmation code was sent: seconds until another may be asked for, and until it expires. */
class VerifyModel(
    val resendTime: Int,
    val expireTime: Int
)
