package com.elberex.message_chat.screens.news_feed.data

/**
 * What a feed post holds (also the body of create and edit): text (HTML), pictures, a survey,
 * documents and its settings.
 */
class NewsBody(
    val text: String?,
    val images: MutableList<UploadedFile>?,
    val survey: Survey?,
    val files: MutableList<UploadedFile>?,
    val settings: NewsItemSettings = NewsItemSettings()
)
