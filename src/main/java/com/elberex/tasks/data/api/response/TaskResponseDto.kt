package com.elberex.tasks.data.api.response

import com.google.gson.annotations.SerializedName

/**
 * A task with the answer it is about (the one being reworked, or the one just sent) and the
 * fields the server found wrong in a sent answer.
 */
class TaskResponseDto(
    @SerializedName("task")
    val task: TaskDto = TaskDto(),
    @SerializedName("answer")
    val answer: AnswerDetailDto? = null,
    @SerializedName("errors")
    val errors: List<FieldErrorDto>? = null
) {
    class FieldErrorDto(
        @SerializedName("field_id")
        val fieldId: Int = 0,
        @SerializedName("message")
        val message: String? = null
    )
}
