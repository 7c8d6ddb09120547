package com.elberex.message_chat.screens.news_feed.data

/**
 * One answer of a post's survey: its text and, as the server counts them, its id, how many chose
 * it and whether the current user did.
 */
data class SurveyItem(
    val text: String,
    val id: Int = 0,
    val count: Int = 0,
    val isChoosen: Boolean = false
)
