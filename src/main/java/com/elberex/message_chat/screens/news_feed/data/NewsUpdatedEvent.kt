package com.elberex.message_chat.screens.news_feed.data

import com.elberex.core.events.AppEvent

/** A post was edited: the feed reloads it at its position. */
class NewsUpdatedEvent(val itemId: Int, val itemPosition: Int) : AppEvent
