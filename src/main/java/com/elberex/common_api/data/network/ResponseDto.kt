package com.elberex.common_api.data.network

import com.google.gson.annotations.SerializedName

/**
 * A server answer: the data on success, or the error.
 */
class ResponseDto<T>(
    @SerializedName("success")
    val success: T? = null,
    @SerializedName("error")
    val error: ErrorDto? = null
)
