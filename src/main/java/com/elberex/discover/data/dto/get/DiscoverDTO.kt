package com.elberex.discover.data.dto.get

import com.elberex.commonresources.data.api.Image
import com.elberex.core.services.favorites.database.VideoQualityBean
import com.google.gson.annotations.SerializedName

/**
 * A discover material as the server sends it; flags are 1 or 0, times in milliseconds, the duration
 * in seconds.
 */
class DiscoverDTO(
    val id: Int,
    @SerializedName("category_id") val categoryId: Int = 0,
    val name: String? = null,
    val description: String? = null,
    val image: Image? = null,
    val video: VideoQualityBean? = null,
    val duration: Int? = null,
    val tags: List<String>? = null,
    val likes: Int = 0,
    @SerializedName("is_liked") val isLiked: Int = 0,
    val views: Int = 0,
    @SerializedName("is_viewed") val isViewed: Int = 0,
    @SerializedName("is_new") val isNew: Int = 0,
    @SerializedName("is_favorite") val isFavorite: Int = 0,
    @SerializedName("allow_commenting") val allowCommenting: Int = 0,
    @SerializedName("is_commented") val isCommented: Int = 0,
    @SerializedName("count_comments") val countComments: Int = 0,
    @SerializedName("count_new_comments") val countNewComments: Int = 0,
    val order: Int = 0,
    @SerializedName("updated_at") val updatedAt: Long = 0L
)
