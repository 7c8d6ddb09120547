package com.elberex.core.services.search.data

import com.elberex.common_api.data.network.ImageDto
import com.google.gson.annotations.SerializedName

/**
 * One found item of the global search: its entity ("material_pdf", "learning_program", "info",
 * ...), title, picture, the link that opens it and the text around the match.
 */
class GlobalSearchItemDto(
    @SerializedName("entity_id")
    val entityId: Int?,
    @SerializedName("entity_type")
    val entityType: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("image")
    val image: ImageDto?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("snippet")
    val snippet: String?
)
