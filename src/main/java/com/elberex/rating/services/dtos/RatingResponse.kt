package com.elberex.rating.services.dtos

import com.elberex.common_api.data.network.ImageDto
import com.google.gson.annotations.SerializedName

/**
 * One page of a rating's users (by place) and the meta of the rating: the total count and the
 * current user's place and points.
 */
class RatingResponse(
    @SerializedName("users")
    val users: List<User> = emptyList(),
    @SerializedName("meta")
    val meta: Meta = Meta()
) {
    class User(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("order")
        val order: Int = 0,
        @SerializedName("name")
        val name: String = "",
        @SerializedName("image")
        val image: ImageDto? = null,
        @SerializedName("points")
        val points: Int = 0
    )
}
