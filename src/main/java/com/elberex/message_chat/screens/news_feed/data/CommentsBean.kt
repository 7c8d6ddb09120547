package com.elberex.message_chat.screens.news_feed.data

/**
 * A page of a feed post's comments (page paging, oldest page last) with the paging data.
 */
class CommentsBean(
    val comments: List<Comment>?,
    val meta: News.Meta
)
