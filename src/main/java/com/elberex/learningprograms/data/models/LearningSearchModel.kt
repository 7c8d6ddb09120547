package com.elberex.learningprograms.data.models

import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.data.StatusMaterial

/**
 * One learning search result: a track ("trajectory"), a program ("learning_programs") or a
 * material ("material", with [parentId] the program it belongs to, when known).
 */
data class LearningSearchModel(
    val id: Int,
    val type: String,
    val parentId: Int?,
    val title: String,
    val description: String,
    val image: ImageModel?,
    val status: StatusMaterial,
    val isNew: Boolean,
    val isLocked: Boolean
)
