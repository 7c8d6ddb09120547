package com.elberex.message_chat.screens.news_feed.data

/**
 * A page of the feed: its posts, newest first, and the paging data.
 */
class News(
    val news: List<NewsItem>,
    val meta: Meta
) {
    class Meta(
        val totalCount: Int = 0,
        val pagesCount: Int = 0,
        val currentPage: Int = 0,
        val perPage: Int = 0
    )
}
