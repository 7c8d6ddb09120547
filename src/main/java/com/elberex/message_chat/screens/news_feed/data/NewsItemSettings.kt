package com.elberex.message_chat.screens.news_feed.data

/**
 * Settings of a feed post: may it be commented, and does it reach the teams of the author's
 * underlying managers too (else the author's own team only).
 */
data class NewsItemSettings(
    val commentsEnabled: Boolean = true,
    val sharedToUnderlyingManagers: Boolean = false
)
