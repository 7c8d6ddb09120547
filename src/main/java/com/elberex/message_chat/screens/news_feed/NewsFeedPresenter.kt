/*
 * Drives the news feed list screen: it loads pages through the interactor, turns each news entry
 * into a NewsDisplayItem and pushes it to the view, and turns user actions into router calls,
 * analytics events and Rx requests. Each request subscribes on the io scheduler, delivers on the
 * main thread and is registered with addDisposable. Every show clears the new markers and resets
 * the page. Events from NewsEventBus, registered in viewCreated, re-fetch or patch a single row by
 * its adapter position.
 */
package com.elberex.message_chat.screens.news_feed

import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.AppEventListener
import com.elberex.core.screens.IsNewListener
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.analytics.MessagesAnalyticService
import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.message_chat.screens.news_feed.adapter.NewsDisplayItem
import com.elberex.message_chat.screens.news_feed.data.NewsCommentsChanged
import com.elberex.message_chat.screens.news_feed.data.NewsCommentsReaded
import com.elberex.message_chat.screens.news_feed.data.NewsEventBus
import com.elberex.message_chat.screens.news_feed.data.NewsUpdatedEvent
import com.elberex.message_chat.screens.news_feed.data.UploadedFile
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class NewsFeedPresenter @Inject constructor(
    private val analyticsService: MessagesAnalyticService,
    private val eventBus: NewsEventBus
) : ListPresenter<MessagesChatAndroidRouter, NewsFeedView, NewsFeedInteractor, ScreenArguments>(),
    AppEventListener,
    OnRequestPageListener {

    private var isNewListener: IsNewListener? = null
    private val appEventBus = BaseApp.getApplication().assembly.getInstance(AppEventBus::class.java)
    /**
     * Collects ids reported as no longer new; as a set it ignores duplicates, and it is only added
     * to here, so it keeps growing.
     */
    private val droppedNewIds = mutableSetOf<Int>()

    override fun viewCreated() {
        super.viewCreated()
        analyticsService.sendNewsTabOpenEvent()
        // Subscribes this presenter to the news events handled in onEvent.
        eventBus.addListener(this)
    }

    override fun showed() {
        super.showed()
        // FAB visibility depends only on whether the user is a boss, and is rechecked on every
        // show.
        if (interactor.isUserBoss()) {
            view.showFab()
        } else {
            view.hideFab()
        }
        refresh()
    }

    override fun onLoadPage(page: Int, onLoadCallback: OnLoadPageFinishCallback) {
        addDisposable(
            interactor.getNews(null, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.fadeInProgress() }
                .doFinally { view.fadeOutProgress() }
                .subscribe { result, error ->
                    when {
                        // A failed first page empties the list and hides the FAB, so nothing left
                        // over from an earlier load stays on screen. A failure on a later page
                        // keeps the rows already shown.
                        error != null -> {
                            if (page == 1) {
                                view.setData(listOf())
                                view.hideFab()
                            }

                            onLoadCallback.onLoadPageError()
                            view.showNetworkError()
                        }

                        // A result with a success body is shown; anything else is reported as a
                        // page error below.
                        result?.success != null -> {

                            val newList = result.success.news.map {
                                // Marks an item as owned when its author id equals the current
                                // user's id.
                                val owned = it.owner.id == interactor.getCurrentUserId()

                                NewsDisplayItem(
                                    it.id,
                                    it.owner,
                                    it.body,
                                    false,
                                    it.isNew,
                                    it.createdAt,
                                    it.updatedAt,
                                    it.editedAt,
                                    it.views,
                                    it.likes,
                                    it.isLiked,
                                    it.comments,
                                    it.newComments,
                                    owned
                                )
                            }
                            // Page 1 replaces the whole list, while any later page is appended to
                            // it.
                            if (page == 1) {
                                view.setData(newList)
                            } else {
                                view.addAll(newList)
                            }


                            // The FAB is shown again after a good load, because a failed first
                            // page may have hidden it.
                            if (interactor.isUserBoss()) view.showFab()


                            // Reports the last page when the page number equals pagesCount, e.g.
                            // page 3 of 3 gives true and page 2 of 3 gives false.
                            onLoadCallback.onLoadPageFinished(page == result.success.meta.pagesCount)
                        }

                        else -> {
                            // Reached when there was no error but the response carries no success
                            // body.
                            onLoadCallback.onLoadPageError()
                            view.showNetworkError()
                        }
                    }
                }
        )
    }

    private fun clearIsNew() {
        interactor.clearIsNew()
    }

    fun setIsNewListener(listener: IsNewListener) {
        this.isNewListener = listener
    }


    override fun onRefresh() {
        refresh()
    }

    fun scrollToCurrent(position: Int) {
        view.scrollToCurrent(position)
    }

    fun onCreateItemClick() {
        // Passes -1 for both the item id and the position, which opens the edit screen for a new
        // item.
        router.startEditScreen(-1, -1)
    }


    fun onRemoveItemClick(pos: Int, itemId: Int) {
        addDisposable(interactor.removeItem(itemId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.fadeInProgress() }
            .doFinally {
                view.fadeOutProgress()
            }
            .subscribe { t1, t2 ->
                if (t2 != null)
                    view.showRemoveItemError()
                else if (t1 != null) {
                    // The row is removed by adapter position only after the server replies. If the
                    // list shifted meanwhile, pos may point at a different row.
                    view.removeItemfromList(pos)
                }
            })
    }

    fun onEditItemClick(itemId: Int, position: Int) {
        router.startEditScreen(itemId, position)
    }

    fun onSurveyAnswerClick(displayItem: NewsDisplayItem, answerId: Int, adapterPosition: Int) {
        analyticsService.sendNewsSurveyAnswerClickEvent()
        // Sends the single chosen answer. On success the displayed item is updated in place with
        // the returned body, its derived fields are recomputed, and only that row is redrawn.
        addDisposable(interactor.sendSurveyResult(displayItem.id, answerId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.fadeInProgress() }
            .doFinally {
                view.fadeOutProgress()
            }
            .subscribe { t1, t2 ->
                if (t2 != null)
                    view.showNetworkError()
                else if (t1?.success != null) {
                    displayItem.body = t1.success.body
                    displayItem.updateFields()
                    view.updateView(adapterPosition)
                }
            })
    }

    fun onShowImageClick(image: UploadedFile) {
        analyticsService.sendNewsImageShowEvent()
        router.startFullImageScreen(Image(image.url))
    }

    private fun refresh() {
        clearIsNew()
        view.resetPage()
    }

    fun onFileItemClick(file: UploadedFile) {
        // A file that is already stored locally is opened. Otherwise the click starts the download
        // path.
        if (interactor.isFileDownloaded(file)) {
            analyticsService.sendNewsDocOpenEvent()
            view.openFile(interactor.getFileDownloadedPath(file))
        } else {
            analyticsService.sendNewsDocDownloadEvent()
            onDownloadClick(file)
        }
    }

    private fun onDownloadClick(file: UploadedFile) {
        // Checks the file's size against free storage before asking the view to save it. When
        // there is not enough space, only an error is shown.
        if ((!(interactor.hasFreeSpace(file.size)))) {
            view.showNoFreeSpaceError()
            return
        }
        view.saveToLocalStorage(file)
    }

    fun onDownload(file: UploadedFile) {
        addDisposable(interactor.loadFile(file)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                this.addDisposable(it)
            }
            .subscribe { _, error ->
                if (error != null)
                    view.showNetworkError()
                else
                    view.showSuccessDownload()
            })
    }

    fun onCollapceCardClick() {
        analyticsService.sendNewsItemCollapseEvent()
    }

    fun onExpandCardClick() {
        analyticsService.sendNewsItemExpandEvent()
    }

    fun onCommentClick(newsId: Int, position: Int, hasNewComments: Boolean) {
        analyticsService.sendViewCommentsClickEvent()
        router.startNewsCommetsScreen(newsId, position, hasNewComments)
    }

    fun onLikeClick(id: Int, callback: () -> Unit) {
        analyticsService.sendLikeClickEvent()
        // subscribeOn still applies to the upstream even though it comes after observeOn, so the
        // request runs on io and the result arrives on main. The error check short-circuits, so
        // res is not read when the call failed.
        addDisposable(interactor.toggleLike(id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe { res, error ->
                if (error != null || res.error != null)
                    view.showNetworkError()
                else {
                    // The callback runs only when the server returns a success value, so the
                    // caller updates its like state only after a confirmed toggle.
                    res.success?.let { callback() }
                }
            })
    }

    /**
     * Every call sends the whole accumulated set, not just listIds. For example, a call with [1,
     * 2] followed by one with [3] sends {1, 2, 3} the second time. An empty set sends nothing. The
     * response is ignored.
     */
    fun saveNotNewIds(listIds: List<Int>) {
        droppedNewIds.addAll(listIds)
        if (droppedNewIds.isNotEmpty())
            addDisposable(
                interactor.sendNotNew(droppedNewIds)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()
            )
    }

    /**
     * Re-fetches one news item and replaces the row at position. Unlike onLoadPage, no owned flag
     * is passed when building the display item.
     */
    private fun updateSingleItem(position: Int, id: Int) {
        addDisposable(interactor.getItem(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { res, error ->
                if (error != null || res.error != null)
                    view.showNetworkError()
                else if (res.success != null) {
                    val item = res.success.let {
                        NewsDisplayItem(
                            it.id,
                            it.owner,
                            it.body,
                            false,
                            it.isNew,
                            it.createdAt,
                            it.updatedAt,
                            it.editedAt,
                            it.views,
                            it.likes,
                            it.isLiked,
                            it.comments,
                            it.newComments
                        )
                    }
                    view.updateSingleItem(item, position)
                }
            })
    }

    override fun onEvent(event: AppEvent) {
        when(event){
            is NewsUpdatedEvent -> updateSingleItem(event.itemPosition, event.itemId)
            is NewsCommentsChanged -> updateSingleItem(event.itemPosition, event.itemId)
            is NewsCommentsReaded -> view.dropNewComments(event.position)
        }
    }
}
