package com.elberex.message_chat.screens.news_feed.data

import com.elberex.core.events.AppEventBus
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The event bus of the feed screens: a post edited, its comments changed or read.
 */
@Singleton
class NewsEventBus @Inject constructor() : AppEventBus()
