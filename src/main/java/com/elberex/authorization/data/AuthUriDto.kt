package com.elberex.authorization.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Where the corporate sign-in (OAuth) page is.
 */
class AuthUriDto(
    @SerializedName("uri") val uri: String = ""
) : Serializable
