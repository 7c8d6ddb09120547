package com.elberex.message_chat.screens.news_feed.data

import com.elberex.commonresources.data.api.Image

/**
 * The author of a feed post or comment.
 */
class NewsOwner(
    val id: Int,
    val name: String = "",
    val avatar: Image? = null
)
