package com.elberex.gift_store.data.dtos

import com.google.gson.annotations.SerializedName

/**
 * A page of the user's orders.
 */
class OrdersResponse(
    @SerializedName("meta") val meta: MetaDto = MetaDto(),
    @SerializedName("orders") val orders: List<OrdersDto> = emptyList()
)
