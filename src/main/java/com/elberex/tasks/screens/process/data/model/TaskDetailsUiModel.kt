package com.elberex.tasks.screens.process.data.model

import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.tasks.data.model.FieldModel
import com.elberex.tasks.data.model.TaskModel

/**
 * What the task process screen shows: the task, the reviewer's verdict on an answer being
 * reworked, the answers filled in so far, the drafts of the task, the location the answer was
 * started at, and the [state] of the answer.
 */
data class TaskDetailsUiModel(
    val task: TaskModel,
    val review: Review?,
    val answers: List<Field>,
    val drafts: Drafts?,
    val location: Location?,
    val state: State
) {
    /** A field with the user's [input] and the [error] found in it. */
    data class Field(
        val field: FieldModel,
        val input: Input?,
        val error: Error?
    ) {
        sealed class Input {
            data class Text(val value: String) : Input()

            /**
             * A file picked on the device ([local] path) or already uploaded ([remote]); [size] in
             * bytes.
             */
            data class File(
                val local: String,
                val remote: Remote?,
                val name: String,
                val size: Long,
                val geolocation: Geolocation? = null
            ) : Input() {
                data class Remote(val url: String)
                data class Geolocation(val lat: Double, val lng: Double, val time: Long)
            }

            data class Chooser(val values: List<Option>, val comment: String) : Input() {
                data class Option(val optionId: Int)
            }
        }

        sealed class Error {
            class IsRequired : Error()
            class NotValidInput : Error()
            class FileNoSpaceAvailable : Error()
        }
    }

    /** The reviewer's verdict on the answer: its status, comment, points and per-field comments. */
    data class Review(
        val status: StatusMaterial,
        val taskReview: TaskReview?,
        val points: Points?,
        val fieldsReview: List<FieldReview>
    ) {
        data class TaskReview(val user: User, val date: Long, val text: String)
        data class Points(val value: Int, val max: Int)
        data class FieldReview(val id: Int, val comments: List<Comment>)
        data class Comment(val id: Int, val user: User, val text: String, val date: Long)
        data class User(val name: String, val avatar: ImageModel?, val type: Type) {
            enum class Type { TypeAdmin, TypeManager, TypeIntegration, TypeDeleted }
        }
    }

    /** The drafts of the task, the one being edited ([selected]) among them. */
    data class Drafts(
        val items: List<Draft>,
        val selected: Draft,
        val multipleDraftIsEnabled: Boolean
    ) {
        data class Draft(val id: Int, val createdAt: Long)
    }

    data class Location(val lat: Double, val lng: Double, val time: Long)

    sealed class State {
        /** The answer is being filled in. */
        class Process : State()

        /** The answer was sent. */
        class Sent : State()

        /** No more answers may be sent; [storedAsDraft] when the answer was kept as a draft. */
        class Limit(val storedAsDraft: Boolean) : State()
    }
}
