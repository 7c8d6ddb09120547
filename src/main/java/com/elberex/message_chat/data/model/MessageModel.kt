package com.elberex.message_chat.data.model

import com.elberex.common_api.data.model.ImageModel
import com.elberex.core.services.dto.OneMessageResponseDto
import com.elberex.core.view.adapters.tags.data.TagModel

/**
 * A company message as the screens show it: markdown text, or an HTML article; send time in
 * seconds; likes, and comments (null when the message can't be commented).
 */
data class MessageModel(
    val id: Int,
    val text: String,
    val sendDate: Long,
    val isNew: Boolean,
    val image: ImageModel?,
    val article: Article?,
    val user: Sender,
    val tags: List<TagModel>,
    val likes: Likes,
    val comments: Comments?,
) {
    data class Article(val text: String)

    data class Sender(val name: String, val image: ImageModel?)

    data class Likes(val likeCount: Int, val isLiked: Boolean)

    data class Comments(val commentCount: Int, val newCommentCount: Int, val isCommented: Boolean)

    companion object {
        /** The model of a server message; [tagNames] gives the names of its tag ids. */
        fun from(dto: OneMessageResponseDto, tagNames: Map<Int, String>): MessageModel = MessageModel(
            id = dto.id,
            text = dto.text.orEmpty(),
            sendDate = dto.sendDate,
            isNew = dto.isNew == 1,
            image = dto.image?.let { ImageModel(it) }?.takeIf { it.origin?.url != null },
            article = dto.article?.text?.let { Article(it) },
            user = Sender(dto.user?.name.orEmpty(), dto.user?.image?.let { ImageModel(it) }),
            tags = dto.tags.orEmpty().mapNotNull { id -> tagNames[id]?.let { TagModel(id, it) } },
            likes = Likes(dto.likes?.count ?: 0, dto.likes?.isLiked == 1),
            comments = dto.comments?.let { Comments(it.count, it.newCount, it.isCommented == 1) },
        )
    }
}
