package com.elberex.gift_store.data.dtos

import com.google.gson.annotations.SerializedName

/**
 * The log of a store error: the gift it is about and how many of it are left.
 */
class ShopItemErrorDto(
    @SerializedName("product_id") val productId: Int? = null,
    @SerializedName("available_count") val availableCount: Int? = null
)
