/*
 * Declares the Retrofit endpoints of the news feed, all under the "news" path of the service's
 * base URL. Most calls return an RxJava Single of BaseElberexBean. The two comment calls are
 * suspend functions and so must be called from a coroutine.
 */
package com.elberex.message_chat.screens.news_feed

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.message_chat.screens.news_feed.data.Comment
import com.elberex.message_chat.screens.news_feed.data.CommentBody
import com.elberex.message_chat.screens.news_feed.data.CommentsBean
import com.elberex.message_chat.screens.news_feed.data.News
import com.elberex.message_chat.screens.news_feed.data.NewsBody
import com.elberex.message_chat.screens.news_feed.data.NewsItem
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Server calls of the news feed: pages of posts, one post, create/edit/remove, survey answers,
 * watched marks, likes and comments.
 */
interface NewsFeedRetrofitService {

    /**
     * Both arguments go in the query string, e.g. news?page=2&per_page=20.
     */
    @GET("news")
    fun news(@Query("page") page: Int, @Query("per_page") perPage: Int): Single<BaseElberexBean<News, Any>>

    @GET("news/{id}")
    fun getSingleItem(@Path("id") id: Int): Single<BaseElberexBean<NewsItem, Any>>

    @DELETE("news/{id}")
    fun remove(@Path("id") id: Int): Single<BaseElberexBean<Int, Any>>

    /**
     * Creates a post from a NewsBody; the answer is the stored post.
     */
    @POST("news")
    fun postItem(@Body item: NewsBody): Single<BaseElberexBean<NewsItem, Any>>

    /**
     * Replaces post {id} with the whole NewsBody given.
     */
    @PUT("news/{id}")
    fun updateNewsItem(@Path("id") id: Int, @Body item: NewsBody): Single<BaseElberexBean<NewsItem, Any>>

    /**
     * The chosen answer ids are the request body; the answer is the post with its updated survey.
     */
    @POST("news/{id}/survey")
    fun updateSurveyResult(@Path("id") id: Int, @Body answers: List<Int>): Single<BaseElberexBean<NewsItem, Any>>

    /**
     * The seen post ids go as an array body; NewsFeedInteractor.sendNotNew turns its collection
     * into this array.
     */
    @POST("news/watched")
    fun sendWatchedFlag(@Body ids: Array<Int>): Single<BaseElberexBean<Int, Any>>

    /**
     * One page of a post's comments, paged the same way as the posts.
     */
    @GET("news/{id}/comments")
    suspend fun getCommentsList(
        @Path("id") id: Int,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int
    ): BaseElberexBean<CommentsBean, Any>

    /**
     * Adds a comment to post {id}; the answer is the comment as stored.
     */
    @POST("news/{id}/comments")
    suspend fun sendComment(@Path("id") id: Int, @Body body: CommentBody): BaseElberexBean<Comment, Any>

    /**
     * The post ids go as an array body and the answer wraps an Int.
     */
    @POST("news/likes")
    fun toggleLikes(@Body ids: Array<Int>): Single<BaseElberexBean<Int, Any>>
}
