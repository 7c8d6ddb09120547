package com.elberex.profile.data.models

import com.elberex.common_api.data.model.ImageModel
import com.elberex.core.data.EntityType

/**
 * One found item of the global search: what it is, its title, picture, the link that opens it and
 * the text around the match.
 */
data class SearchItemModel(
    val itemId: Int,
    val type: EntityType,
    val title: String,
    val image: ImageModel?,
    val url: String,
    val snippet: String?
) {
    val entityType: EntityType
        get() = type
    val name: String
        get() = title
    val description: String?
        get() = snippet
}
