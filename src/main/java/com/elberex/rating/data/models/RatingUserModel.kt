/*
 * Holds one ranked participant in a rating: position, id, name, image and points.
 */
package com.elberex.rating.data.models

import com.elberex.common_api.data.model.ImageModel

data class RatingUserModel(
    val order: Int,
    val id: Int,
    val name: String,
    val image: ImageModel,
    val points: Int
)
