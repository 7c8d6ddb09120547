package com.elberex.gift_store.data.dtos

import com.google.gson.annotations.SerializedName

/**
 * An order with its gifts.
 */
class ShopOrderDto(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("created_at") val createdAt: Long? = null,
    @SerializedName("status") val status: Int? = null,
    @SerializedName("total_price") val totalPrice: Long? = null,
    @SerializedName("comment") val comment: String? = null,
    @SerializedName("order") val order: Int? = null,
    @SerializedName("products") val products: List<ShopItemDto>? = null
)
