package com.elberex.rating.data.models

import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.data.StatusMaterial

/**
 * A material that counts in a user's rating. Content (tests, surveys, tasks, events) opens in its
 * own module; a learning material opens by its deeplink.
 */
class RatingMaterialModel(
    val id: Int,
    val type: Type,
    val title: String,
    val image: ImageModel?,
    val status: StatusMaterial,
    val completeDate: Long,
    val points: Int,
    val maxPoints: Int,
    val isActive: Boolean,
    val deeplink: String?
) {
    sealed class Type {
        class Content(val type: String) : Type()
        class Material(val type: String) : Type()
    }
}
