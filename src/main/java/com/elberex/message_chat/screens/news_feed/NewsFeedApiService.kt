/*
 * Exposes the news feed's network calls by forwarding each request to the Retrofit service built
 * from NewsFeedRetrofitService, adding only a default page size and wrapping a single id in an
 * array where the endpoint takes a list. Most calls return RxJava Singles for the presenter to
 * schedule, while the two comment calls are suspend functions that must be called from a
 * coroutine.
 */
package com.elberex.message_chat.screens.news_feed

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.message_chat.screens.news_feed.data.Comment
import com.elberex.message_chat.screens.news_feed.data.CommentBody
import com.elberex.message_chat.screens.news_feed.data.CommentsBean
import com.elberex.message_chat.screens.news_feed.data.News
import com.elberex.message_chat.screens.news_feed.data.NewsBody
import com.elberex.message_chat.screens.news_feed.data.NewsItem
import io.reactivex.Single
import javax.inject.Inject
import okhttp3.OkHttpClient

@Suppress("unused")
class NewsFeedApiService @Inject constructor(
    @BaseUrl baseUrl: String, val okHttpClient: OkHttpClient,
    eventBus: AppEventBus
) : RetrofitInteractorService<NewsFeedRetrofitService>(baseUrl, okHttpClient, eventBus) {

    /**
     * Page size used by getNewsPage when the caller passes null for perPage.
     */
    private val perPageDefault = 20

    /**
     * Hands the Retrofit interface class to the base service.
     */
    override fun getServiceClass(): Class<NewsFeedRetrofitService> =
        NewsFeedRetrofitService::class.java

    fun getNewsPage(perPage: Int?, pageNumber: Int): Single<BaseElberexBean<News, Any>> {
        // The page number goes first, then the size, so getNewsPage(null, 3) asks for page 3 with
        // 20 items per page.
        return retrofitService.news(pageNumber, perPage ?: perPageDefault)
    }

    fun getSingleItem(itemId: Int): Single<BaseElberexBean<NewsItem, Any>> {
        return retrofitService.getSingleItem(itemId)
    }

    fun removeNewsItem(itemId: Int): Single<BaseElberexBean<Int, Any>> {
        return retrofitService.remove(itemId)
    }

    fun createNewsItem(item: NewsBody): Single<BaseElberexBean<NewsItem, Any>> {
        return retrofitService.postItem(item)
    }

    fun updateNewsItem(itemId : Int,item: NewsBody): Single<BaseElberexBean<NewsItem, Any>> {
        return retrofitService.updateNewsItem(itemId, item)
    }

    fun updateSurveyResult(surveyItemId: Int, answers: List<Int>): Single<BaseElberexBean<NewsItem, Any>> {
        return retrofitService.updateSurveyResult(surveyItemId, answers)
    }

    fun sendWatchedFlag(ids: Array<Int>): Single<BaseElberexBean<Int, Any>> {
        return retrofitService.sendWatchedFlag(ids)
    }

    /**
     * Unlike the Single-based calls, this returns the body directly, so failures surface as
     * exceptions in the calling coroutine.
     */
    suspend fun getCommentsPage(newsId: Int, pageNumber: Int, perPage:Int): BaseElberexBean<CommentsBean, Any> {
        return retrofitService.getCommentsList(newsId, pageNumber, perPage)
    }

    suspend fun sendComment(newsId: Int, body: CommentBody): BaseElberexBean<Comment, Any> {
        return retrofitService.sendComment(newsId, body)
    }

    fun toggleLike(newsId: Int): Single<BaseElberexBean<Int, Any>> {
        // The endpoint takes an array of ids, so one news id is sent as a one-element array.
        return retrofitService.toggleLikes(arrayOf(newsId))
    }

}
