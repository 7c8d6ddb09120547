package com.elberex.message_chat.screens.news_feed.data

/**
 * The survey of a feed post: a question and its answers.
 */
data class Survey(
    val question: String,
    val answers: List<SurveyItem> = emptyList()
) {
    /** A survey without a question and answers is no survey. */
    fun isEmpty(): Boolean = question.isEmpty() && answers.isEmpty()
}
