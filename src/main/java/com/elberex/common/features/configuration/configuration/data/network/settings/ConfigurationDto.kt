package com.elberex.common.features.configuration.configuration.data.network.settings

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * The company settings as the server sends them.
 */
class ConfigurationDto(
    @SerializedName("support") val support: SupportDto?,
    @SerializedName("settings") val settings: JsonObject?,
    @SerializedName("updated_at") val updatedAt: Long?
)
