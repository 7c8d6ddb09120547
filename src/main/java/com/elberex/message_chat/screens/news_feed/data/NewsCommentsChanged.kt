package com.elberex.message_chat.screens.news_feed.data

import com.elberex.core.events.AppEvent

/** Comments of a post were added: the feed reloads it at its position. */
class NewsCommentsChanged(val itemId: Int, val itemPosition: Int) : AppEvent
