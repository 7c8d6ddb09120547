/*
 * Gson model of one sent answer in detail: its status, times and points, the reviewer, the task it
 * belongs to (reusing the history's task model) and each field with its value. Keys come from the
 * SerializedName annotations. Every parameter has a default, so values absent from the JSON keep
 * the defaults given here: zero ids and times, empty names and lists, and null elsewhere. Flags
 * such as isDeleted and isMultipleChoiceAllowed are numbers, not booleans.
 */
package com.elberex.tasks.data.api.response

import com.google.gson.annotations.SerializedName

/**
 * A sent answer with its fields, the reviewer's verdict and comments; times in epoch seconds.
 */
class AnswerDetailDto(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("created_at")
    val createdAt: Long = 0,
    @SerializedName("review_date")
    val reviewDate: Long = 0,
    @SerializedName("comment")
    val comment: String? = null,
    @SerializedName("answer_points")
    val answerPoints: Int? = null,
    @SerializedName("reviewer")
    val reviewer: UserDto? = null,
    @SerializedName("task")
    val task: AnswerDto.AnswerTaskDto = AnswerDto.AnswerTaskDto(),
    @SerializedName("fields")
    val fields: List<AnswerFieldDto> = emptyList()
) {
    /** [type]: admin, manager or integration. */
    class UserDto(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("avatar")
        val avatar: String = "",
        @SerializedName("type")
        val type: String? = null,
        @SerializedName("is_deleted")
        val isDeleted: Int? = null
    )

    /**
     * A reviewer's comment on one field, as held in AnswerFieldDto.reviewerComments. Its author
     * reuses UserDto and defaults to an empty one.
     */
    class CommentDto(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("text")
        val text: String = "",
        @SerializedName("send_time")
        val sendTime: Long = 0,
        @SerializedName("user")
        val user: UserDto = UserDto()
    )

    /** A field with the value sent: the text or file url, or the chosen [optionIds]. */
    class AnswerFieldDto(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("name")
        val name: String = "",
        @SerializedName("type")
        val type: String = "",
        @SerializedName("value")
        val value: String? = null,
        @SerializedName("file_size")
        val fileSize: Long? = null,
        @SerializedName("comment")
        val comment: String? = null,
        @SerializedName("is_multiple_choice_allowed")
        val isMultipleChoiceAllowed: Int? = null,
        @SerializedName("options")
        val options: List<OptionDto>? = null,
        @SerializedName("option_ids")
        val optionIds: List<Int>? = null,
        @SerializedName("reviewer_comments")
        val reviewerComments: List<CommentDto>? = null
    )
}
