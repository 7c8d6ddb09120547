/*
 * An immutable node with a parent id, order, optional image and linked entity id and type. It also
 * holds availability, a last-node flag and an optional deadline.
 */
package com.elberex.learningprograms.data.model

import com.elberex.common_api.data.model.ImageModel

class LearningNodeModel(
    val id: Int,
    val parentId: Int,
    val name: String,
    val order: Int,
    val updatedAt: Int,
    val image: ImageModel?,
    val entityId: Int,
    val entityType: String,
    val isAvailable: Boolean,
    val isLast: Boolean,
    val deadline: LearningDeadlineModel?
)
