package com.elberex.message_chat.screens.news_feed

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.user.User
import com.elberex.core.data.user.UserStorage
import com.elberex.core.providers.IsNewNewsFeedCounterProvider
import com.elberex.message_chat.screens.news_feed.data.News
import com.elberex.message_chat.screens.news_feed.data.NewsItem
import com.elberex.message_chat.screens.news_feed.data.UploadedFile
import com.elberex.message_chat.service.MessagesInteractorContextSevice
import com.elberex.screens.types.base.interactor.Interactor
import io.reactivex.Single
import javax.inject.Inject

/**
 * The news feed's work: pages of posts, one post, removing, survey answers, likes, watched marks,
 * the feed's new-posts counter and documents kept on the device.
 */
class NewsFeedInteractor @Inject constructor(
    private val apiService: NewsFeedApiService,
    private val contextService: MessagesInteractorContextSevice,
    private val userStorage: UserStorage,
    private val counterProvider: IsNewNewsFeedCounterProvider
) : Interactor() {

    /** Managers may write, edit and remove posts. */
    fun isUserBoss(): Boolean = userStorage.user.role == User.Role.BOSS

    fun getCurrentUserId(): Int = userStorage.user.id

    fun getNews(perPage: Int?, page: Int): Single<BaseElberexBean<News, Any>> = apiService.getNewsPage(perPage, page)

    fun getItem(id: Int): Single<BaseElberexBean<NewsItem, Any>> = apiService.getSingleItem(id)

    fun removeItem(id: Int): Single<BaseElberexBean<Int, Any>> = apiService.removeNewsItem(id)

    fun sendSurveyResult(itemId: Int, answerId: Int): Single<BaseElberexBean<NewsItem, Any>> =
        apiService.updateSurveyResult(itemId, listOf(answerId))

    fun toggleLike(id: Int): Single<BaseElberexBean<Int, Any>> = apiService.toggleLike(id)

    /** Tells the server these posts were seen. */
    fun sendNotNew(ids: Collection<Int>): Single<BaseElberexBean<Int, Any>> = apiService.sendWatchedFlag(ids.toTypedArray())

    /** The feed is open: the new-posts counter (from pushes) starts again. */
    fun clearIsNew() {
        counterProvider.clear()
    }

    fun isFileDownloaded(file: UploadedFile): Boolean = contextService.isFileDownloaded(file)

    fun getFileDownloadedPath(file: UploadedFile): String = contextService.getFileDownloadedPath(file)

    fun hasFreeSpace(size: Long): Boolean = contextService.hasFreeSpace(size)

    fun loadFile(file: UploadedFile): Single<String> = contextService.loadFile(file)
}
