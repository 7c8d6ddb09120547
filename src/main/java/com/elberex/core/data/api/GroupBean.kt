package com.elberex.core.data.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A user's group, with the nested group under it.
 */
class GroupBean(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?,
    @SerializedName("child")
    val child: GroupBean? = null
) : Serializable {

    /** The innermost group of the chain (this one when it has no child). */
    val lastGroup: GroupBean
        get() = child?.lastGroup ?: this
}
