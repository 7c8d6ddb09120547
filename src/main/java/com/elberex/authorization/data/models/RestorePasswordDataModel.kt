package com.elberex.authorization.data.models

/** A recovery code was sent: seconds until another may be asked for, and until it expires. */
class RestorePasswordDataModel(
    val resendTime: Int,
    val expireTime: Int
)
