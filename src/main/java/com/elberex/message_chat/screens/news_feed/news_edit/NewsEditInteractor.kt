/*
 * Passes the post editor's requests straight to two services: reads, creation and saving of posts
 * go to the feed API, and uploads of pictures and documents go to the upload API. Each method
 * returns the service's Single unchanged, wrapped in the server's bean.
 */
package com.elberex.message_chat.screens.news_feed.news_edit

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.message_chat.screens.news_feed.NewsFeedApiService
import com.elberex.message_chat.screens.news_feed.NewsFeedUploadApiService
import com.elberex.message_chat.screens.news_feed.data.NewsBody
import com.elberex.message_chat.screens.news_feed.data.NewsItem
import com.elberex.message_chat.screens.news_feed.data.UploadedFile
import com.elberex.screens.types.base.interactor.Interactor
import io.reactivex.Single
import javax.inject.Inject

/**
 * Writing a feed post: the post to edit, uploads of its picture and document, publishing and
 * saving.
 */
class NewsEditInteractor @Inject constructor(
    private val apiService: NewsFeedApiService,
    private val uploadApiService: NewsFeedUploadApiService
) : Interactor() {

    fun getItem(id: Int): Single<BaseElberexBean<NewsItem, Any>> = apiService.getSingleItem(id)

    /**
     * Pictures and documents use separate upload calls, and each call carries one file.
     */
    fun uploadImage(image: UploadedFile): Single<BaseElberexBean<UploadedFile, Any>> = uploadApiService.sendImages(image)

    fun uploadFile(file: UploadedFile): Single<BaseElberexBean<UploadedFile, Any>> = uploadApiService.sendFile(file)

    /**
     * Publishing and saving send the same NewsBody. Only saving names the id of the post it
     * replaces.
     */
    fun publishNew(body: NewsBody): Single<BaseElberexBean<NewsItem, Any>> = apiService.createNewsItem(body)

    fun updateItem(id: Int, body: NewsBody): Single<BaseElberexBean<NewsItem, Any>> = apiService.updateNewsItem(id, body)
}
