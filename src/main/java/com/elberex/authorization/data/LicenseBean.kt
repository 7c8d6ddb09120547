package com.elberex.authorization.data

import com.google.gson.annotations.SerializedName

/**
 * The licence agreement text the user has to accept.
 */
class LicenseBean(
    @SerializedName("license") val license: String = ""
)
