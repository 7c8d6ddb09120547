package com.elberex.core.data.attestation

import com.google.gson.annotations.SerializedName

/**
 * A level (group) of tests as the server lists it.
 */
class LevelDTO(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("order")
    val order: Int = 0,
    @SerializedName("is_available")
    val isAvailable: Int = 1,
    @SerializedName("updated_at")
    val updatedAt: Long = 0L
)
