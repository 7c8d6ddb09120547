package com.elberex.message_chat.screens.news_feed.data

/**
 * A feed post as the server gives it: author, body, times (seconds), views, likes and comments.
 */
class NewsItem(
    val id: Int,
    val owner: NewsOwner,
    val body: NewsBody,
    val isNew: Boolean = false,
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L,
    val editedAt: Long = 0L,
    val views: Int = 0,
    val likes: Int = 0,
    val isLiked: Boolean = false,
    val comments: Int = 0,
    val newComments: Int = 0
)
