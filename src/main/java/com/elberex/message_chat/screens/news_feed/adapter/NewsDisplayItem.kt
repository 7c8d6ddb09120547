package com.elberex.message_chat.screens.news_feed.adapter

import com.elberex.message_chat.screens.news_feed.data.NewsBody
import com.elberex.message_chat.screens.news_feed.data.NewsOwner

/**
 * A feed post as the list shows it: the server's post plus the card's own state (expanded, survey
 * results shown) and what the body holds, worked out by [updateFields] whenever the body changes.
 */
class NewsDisplayItem(
    val id: Int,
    val owner: NewsOwner,
    var body: NewsBody,
    var isExpanded: Boolean,
    var isNew: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
    val editedAt: Long,
    val views: Int,
    var likes: Int,
    var liked: Boolean,
    val comments: Int,
    var newComments: Int,
    val isCurrentUser: Boolean = false
) {
    var isSurveyResultsShowed: Boolean = false

    var hasText: Boolean = false
        private set
    var hasImage: Boolean = false
        private set
    var hasDocument: Boolean = false
        private set
    var hasSurvey: Boolean = false
        private set
    var isSurveyAnswered: Boolean = false
        private set

    init {
        updateFields()
    }

    fun updateFields() {
        hasText = !body.text.isNullOrEmpty()
        hasImage = !body.images.isNullOrEmpty()
        hasDocument = !body.files.isNullOrEmpty()
        hasSurvey = body.survey?.let { !it.isEmpty() } ?: false
        isSurveyAnswered = body.survey?.answers?.any { it.isChoosen } ?: false
    }

    /** Flips the like of the current user and moves the count with it. */
    fun toggleLike() {
        liked = !liked
        likes += if (liked) 1 else -1
    }
}
