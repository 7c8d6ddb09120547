package com.elberex.common.features.configuration.configuration.data.network.modules

import com.google.gson.annotations.SerializedName

/**
 * A module of the company as the server lists it.
 */
class ModuleDto(
    @SerializedName("id") val id: Int,
    @SerializedName("type") val type: String?,
    @SerializedName("name") val name: String?
)
