package com.elberex.gift_store.data.dtos

import com.google.gson.annotations.SerializedName

/**
 * An order of the orders list.
 */
class OrdersDto(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("status") val status: Int = 0,
    @SerializedName("is_new") var isNew: Int = 0,
    @SerializedName("is_changed") val isChanged: Boolean = false,
    @SerializedName("created_at") val createdAt: Long = 0L,
    @SerializedName("total_price") val totalPrice: Int = 0
)
