package com.elberex.gift_store.data.dtos

import com.elberex.commonresources.data.api.Image
import com.google.gson.annotations.SerializedName

/**
 * A gift of the store, as a product of the list, of the cart or of an order.
 */
class ShopItemDto(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("image") val image: Image? = null,
    @SerializedName("images") val images: List<Image>? = null,
    @SerializedName("available_count") val availableCount: Int? = null,
    @SerializedName("is_unlimited") val isUnlimited: Int? = null,
    @SerializedName("is_hit") val isHit: Int? = null,
    @SerializedName("available_till") val availableTill: Long? = null,
    @SerializedName("price") val price: Int? = null,
    @SerializedName("is_favorite") val isFavorite: Int? = null,
    @SerializedName("amount") val amount: Int? = null,
    @SerializedName("sku") val sku: String? = null,
    @SerializedName("is_available") val isAvailable: Int? = null
)
