package com.elberex.message_chat.screens.news_feed.data

import com.elberex.core.events.AppEvent

/** The comments of the post at this position were read: its new-comments mark goes. */
class NewsCommentsReaded(val position: Int) : AppEvent
