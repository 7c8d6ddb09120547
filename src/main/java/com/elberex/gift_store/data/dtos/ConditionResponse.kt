package com.elberex.gift_store.data.dtos

import com.google.gson.annotations.SerializedName

/**
 * The store's conditions of receiving gifts (markdown).
 */
class ConditionResponse(
    @SerializedName("success") val success: Conditions? = null
) {
    class Conditions(
        @SerializedName("conditions") val conditions: String? = null
    )
}
