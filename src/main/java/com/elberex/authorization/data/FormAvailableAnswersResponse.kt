package com.elberex.authorization.data

import com.google.gson.annotations.SerializedName

/**
 * A page of the answers a dropdown question of the profile form offers.
 */
class FormAvailableAnswersResponse(
    @SerializedName("items") val items: List<Item> = emptyList(),
    @SerializedName("is_last_page") val isLastPage: Boolean = true
) {
    class Item(@SerializedName("id") val id: Int, @SerializedName("name") val name: String?)
}
