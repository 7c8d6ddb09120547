package com.elberex.tasks.data.model

import com.elberex.common_api.data.model.ImageModel

/**
 * A task of the tasks module: its description and fields, and what happens after an answer is
 * sent ([completion]).
 */
data class TaskModel(
    val id: Int,
    val name: String,
    val description: String,
    val categoryId: Int,
    val image: ImageModel? = null,
    val isFavorite: Boolean = false,
    val isNew: Boolean = false,
    val isLimitReached: Boolean = false,
    val points: Points? = null,
    val fields: List<FieldModel> = emptyList(),
    val completion: Completion = Completion.Success("", true),
    val geolocation: Geolocation? = null,
    /** The time the task was stored for offline use; null when it is not. */
    val offline: Long? = null
) {
    data class Points(val max: Int)

    /** Where the user's location is asked: when the answer is started and/or sent. */
    data class Geolocation(val onStart: Boolean, val onEnd: Boolean)

    sealed class Completion {
        /** The answer goes to a reviewer; [retry] lets the user answer again. */
        data class Check(val text: String, val retry: Boolean) : Completion()

        /** The answer is accepted at once. */
        data class Success(val text: String, val retry: Boolean) : Completion()

        /** No more answers until the current day, week or month ends. */
        data class Limit(val type: Type) : Completion() {
            enum class Type { Day, Week, Month }
        }
    }
}
