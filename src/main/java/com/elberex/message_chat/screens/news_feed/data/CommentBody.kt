package com.elberex.message_chat.screens.news_feed.data

/**
 * The text of a feed comment (the body sent to post one, and part of a comment read back).
 */
class CommentBody(
    val message: String
)
