package com.elberex.common_api.data.network

import com.google.gson.annotations.SerializedName

/**
 * A server answer: the data on success, or the error; paged lists also carry their pagination.
 */
class ResponseDto<T>(
    @SerializedName("success")
    val success: T? = null,
    @SerializedName("error")
    val error: ErrorDto? = null,
    @SerializedName("meta")
    val meta: MetaDto? = null
)
