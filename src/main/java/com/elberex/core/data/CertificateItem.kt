package com.elberex.core.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One issued certificate file: its id, the url of the file and the issue date (seconds).
 */
class CertificateItem(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("url")
    val url: String = "",
    @SerializedName("date")
    val date: Long = 0L
) : Serializable
