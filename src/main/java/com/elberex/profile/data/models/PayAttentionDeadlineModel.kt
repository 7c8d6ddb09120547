/*
 * Immutable value that PayAttentionRepository builds from each deadline item returned by the API.
 */
package com.elberex.profile.data.models

import com.elberex.common_api.data.model.ImageModel
import com.elberex.core.data.beans.EntityKey

data class PayAttentionDeadlineModel(
    val id: EntityKey,
    val image: ImageModel?,
    val moduleId: Int,
    val name: String
)
