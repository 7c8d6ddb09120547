/*
 * Immutable snapshot of one user's track, holding its NodeModel list and an optional deadline.
 */
package com.elberex.myteam.data.models

import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.data.StatusMaterial

data class TrackDetailsModel(
    val id: Int,
    val name: String,
    val userName: String,
    val image: ImageModel?,
    val status: StatusMaterial,
    val percent: Int,
    val lastActive: Int,
    val nodes: List<NodeModel>,
    val deadline: Deadline?,
) {
    /**
     * Same shape as NodeModel.Deadline but a distinct type, so neither converts implicitly.
     */
    data class Deadline(
        val status: StatusMaterial,
        val time: Int,
    )
}
