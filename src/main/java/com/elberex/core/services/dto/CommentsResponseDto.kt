package com.elberex.core.services.dto

import com.elberex.core.services.PaginationOffsetDto

/**
 * A page of comments of an entity (offset paging): each comment with its author (a user or an
 * admin), its text, send time in seconds, is_new (1 = new) and the comment it answers.
 */
class CommentsResponseDto(
    val comments: List<CommentDto>? = null,
    val meta: Meta? = null,
) {
    class Meta(val pagination: PaginationOffsetDto?)

    class CommentDto(
        val id: Int,
        val text: String?,
        val sendTime: Long?,
        val isNew: Int?,
        val user: UserDto?,
        val parentComment: ParentCommentDto?,
    )

    class UserDto(val id: Int, val type: String?, val name: String?, val avatar: String?)

    class ParentCommentDto(val id: Int, val username: String?, val type: String?, val text: String?)
}
