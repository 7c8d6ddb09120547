package com.elberex.authorization.services

import com.google.gson.annotations.SerializedName

/**
 * One entry of an error log that is a list of messages (for a field or in general).
 */
class MessageErrorType(
    @SerializedName("field") val field: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("messages") val messages: List<String>? = null
)
