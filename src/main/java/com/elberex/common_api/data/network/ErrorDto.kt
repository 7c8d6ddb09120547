package com.elberex.common_api.data.network

import com.google.gson.annotations.SerializedName

/**
 * The error part of a server answer.
 */
class ErrorDto(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("message")
    val message: String? = null
)
