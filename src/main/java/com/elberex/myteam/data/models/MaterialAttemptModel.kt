package com.elberex.myteam.data.models

import com.elberex.commonresources.data.api.Image

/**
 * One employee's attempt (answer) at a material. A data class: lists of pages are joined without
 * repeats by equality.
 */
data class MaterialAttemptModel(
    val requestId: Int,
    val userId: Int,
    val userName: String,
    val taskName: String,
    val userAvatar: Image,
    val taskId: Int,
    val contentType: String,
    val attemptDate: String,
) {
    val attemptId: Int
        get() = requestId

    val materialId: Int
        get() = taskId

    val materialName: String
        get() = taskName

    val date: String
        get() = attemptDate

    val avatar: Image
        get() = userAvatar
}
