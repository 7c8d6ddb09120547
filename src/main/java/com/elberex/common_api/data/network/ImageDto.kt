package com.elberex.common_api.data.network

import com.google.gson.annotations.SerializedName

/**
 * An image in a server answer, in its sizes.
 */
class ImageDto(
    @SerializedName("origin")
    val origin: FileDto? = null,
    @SerializedName("sm")
    val small: FileDto? = null,
    @SerializedName("md")
    val medium: FileDto? = null,
    @SerializedName("lg")
    val large: FileDto? = null,
    @SerializedName("xlg")
    val xlarge: FileDto? = null
)
