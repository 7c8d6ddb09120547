package com.elberex.core.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A category of badges; id -1 stands for "all categories".
 */
class Category(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("order")
    val order: Int = 0
) : Serializable
