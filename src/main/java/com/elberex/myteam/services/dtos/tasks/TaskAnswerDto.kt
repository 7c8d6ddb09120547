package com.elberex.myteam.services.dtos.tasks

import com.elberex.tasks.data.api.response.AnswerDetailDto
import com.google.gson.annotations.SerializedName

/**
 * An employee's answer to a task (GET myteam/tasks/{taskId}/employees/{userId}/answers with
 * answer_id): the employee, the task, the fields he sent with the reviewers' comments, and the
 * last review. Times in epoch seconds.
 */
class TaskAnswerDto(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("review_date")
    val reviewDate: Long = 0,
    @SerializedName("comment")
    val comment: String? = null,
    @SerializedName("reviewer")
    val reviewer: AnswerDetailDto.UserDto? = null,
    @SerializedName("user")
    val user: AnswerDetailDto.UserDto? = null,
    @SerializedName("task")
    val task: TaskDto = TaskDto(),
    @SerializedName("fields")
    val fields: List<AnswerDetailDto.AnswerFieldDto> = emptyList()
) {
    class TaskDto(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("name")
        val name: String = "",
        @SerializedName("description")
        val description: String = "",
        @SerializedName("image")
        val image: String? = null
    )
}
