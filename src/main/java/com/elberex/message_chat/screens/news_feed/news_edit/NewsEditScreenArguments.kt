package com.elberex.message_chat.screens.news_feed.news_edit

import com.elberex.screens.ScreenArguments

/** The feed post to edit and its position in the feed (none: a new post). */
class NewsEditScreenArguments(
    val itemId: Int,
    val position: Int
) : ScreenArguments
