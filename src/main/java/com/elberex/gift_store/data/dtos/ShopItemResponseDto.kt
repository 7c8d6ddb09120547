package com.elberex.gift_store.data.dtos

import com.google.gson.annotations.SerializedName

/**
 * One gift with the user's store state.
 */
class ShopItemResponseDto(
    @SerializedName("item") val item: ShopItemDto? = null,
    @SerializedName("points") val points: Int? = null,
    @SerializedName("cart_count") val cartCount: Int? = null,
    @SerializedName("has_new_orders") val hasNewOrders: Int? = null
)
