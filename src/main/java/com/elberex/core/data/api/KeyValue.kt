package com.elberex.core.data.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One row of a profile data widget: a caption and its value. The type tells rows that open
 * something (5 chief e-mail, 6 chief phone, 7 group, whose id is parentId).
 */
class KeyValue(
    @SerializedName("key")
    val key: String = "",
    @SerializedName("value")
    val value: String = "",
    @SerializedName("type")
    val type: Int = 0,
    @SerializedName("parent_id")
    val parentId: Int? = null
) : Serializable
