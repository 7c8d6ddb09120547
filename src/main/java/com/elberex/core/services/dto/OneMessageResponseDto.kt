package com.elberex.core.services.dto

import com.elberex.common_api.data.network.ImageDto

/**
 * One message of the admin channel: text (markdown), an optional article (HTML), picture, sender,
 * tag ids, likes and comments (null when commenting is off); times in seconds, flags 1/0.
 */
class OneMessageResponseDto(
    val id: Int,
    val text: String? = null,
    val sendDate: Long = 0L,
    val isNew: Int = 0,
    val isBlocked: Int = 0,
    val image: ImageDto? = null,
    val article: ArticleDto? = null,
    val user: SenderDto? = null,
    val tags: List<Int>? = null,
    val likes: LikesDto? = null,
    val comments: CommentsCountDto? = null,
) {
    class ArticleDto(val text: String?)

    class SenderDto(val name: String?, val image: ImageDto?)

    class LikesDto(val count: Int = 0, val isLiked: Int = 0)

    class CommentsCountDto(val count: Int = 0, val newCount: Int = 0, val isCommented: Int = 0)
}
