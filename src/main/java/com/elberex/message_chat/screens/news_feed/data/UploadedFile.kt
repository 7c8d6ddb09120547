package com.elberex.message_chat.screens.news_feed.data

/**
 * A picture or document of a feed post: its address (a server url, or a local file/content uri
 * before upload) and size in bytes (-1 when unknown).
 */
data class UploadedFile(
    var url: String,
    var size: Long
)
