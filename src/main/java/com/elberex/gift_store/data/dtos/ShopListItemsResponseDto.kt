package com.elberex.gift_store.data.dtos

import com.google.gson.annotations.SerializedName

/**
 * A list of gifts (the store's products or the cart) with the user's store state: points, the
 * number of gifts in the cart, the cart's total and whether there are new orders.
 */
class ShopListItemsResponseDto(
    @SerializedName("items") val items: List<ShopItemDto>? = null,
    @SerializedName("meta") val meta: MetaDto? = null,
    @SerializedName("points") val points: Int? = null,
    @SerializedName("cart_count") val cartCount: Int? = null,
    @SerializedName("total_price") val totalPrice: Long? = null,
    @SerializedName("has_new_orders") val hasNewOrders: Int? = null
)
