package com.elberex.message_chat.screens.news_feed.data

/**
 * A comment of a feed post: its author, text and time (seconds).
 */
class Comment(
    val id: Int,
    val owner: NewsOwner,
    val body: CommentBody,
    val createdAt: Long = 0L
)
