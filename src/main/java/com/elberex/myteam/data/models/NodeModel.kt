/*
 * Immutable data class for one node that groups its progress, status, deadline and points into
 * nested types, with image, deadline and points allowed to be null.
 */
package com.elberex.myteam.data.models

import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.data.StatusMaterial

data class NodeModel(
    val id: Int,
    val name: String,
    val contentType: String,
    val progress: Progress,
    val status: Status,
    val isAvailable: Boolean,
    val image: ImageModel?,
    val deadline: Deadline?,
    val points: Points?,
) {
    data class Points(
        val value: Int,
        val max: Int,
    )

    data class Deadline(
        val status: StatusMaterial,
        val time: Int,
    )

    /**
     * Holds a Float progress with start and end Int times; no range is checked here.
     */
    data class Progress(
        val progress: Float,
        val startTime: Int,
        val endTime: Int,
    )

    data class Status(
        val status:StatusMaterial,
        val isChecked: Boolean,
        val eventStatus: EventStatus,
    ) {
        /**
         * The subclasses hold no fields and are plain classes, so two separate instances never
         * compare equal; match on them with is-checks instead.
         */
        sealed class EventStatus {
            class Available: EventStatus()
            class WaitConfirm: EventStatus()
            class Participated: EventStatus()
            class Requested: EventStatus()
            class Rejected: EventStatus()
            class Missed: EventStatus()
            class Confirmed: EventStatus()
        }
    }
}
