/*
 * Shows the news feed as a swipe-enabled list with a floating action button, passing user actions
 * to NewsFeedPresenter and offering methods the presenter calls to change adapter data, scroll,
 * page and show messages. Paging goes through one ScrollDownPagination bound to the presenter and
 * shared with the adapter. Each scroll state change reports the items the user has fully seen, so
 * the presenter can store them as no longer new. Downloading and opening files first ask for the
 * matching storage permission.
 */
package com.elberex.message_chat.screens.news_feed

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.bind
import com.elberex.core.setThrottleFirstClickListener
import com.elberex.core.screens.ElberexListView
import com.elberex.core.services.Notifier
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.utils.TakeImageHelper
import com.elberex.core.utils.requestPermissions
import com.elberex.message_chat.R
import com.elberex.message_chat.screens.news_feed.adapter.NewsDisplayItem
import com.elberex.message_chat.screens.news_feed.adapter.NewsFeedAdapter
import com.elberex.message_chat.screens.news_feed.data.UploadedFile
import com.google.android.material.floatingactionbutton.FloatingActionButton
import javax.inject.Inject

class NewsFeedView @Inject constructor(
    private val takeImageHelper: TakeImageHelper
) : ElberexListView<NewsFeedPresenter, NewsFeedAdapter>() {

    /**
     * Created on first use, so presenter is read at that point rather than when the view is
     * constructed.
     */
    private val pagination: ScrollDownPagination by lazy {
        ScrollDownPagination(presenter)
    }

    private val actions by bind<FloatingActionButton>(R.id.actions)

    override fun createAdapter(): NewsFeedAdapter {
        return NewsFeedAdapter(pagination, presenter)
    }

    override fun getTitle(): String {
        return context.getString(R.string.messages_newsfeed_tab_name)
    }

    override fun getLayoutId(): Int {
        return R.layout.screen_news_feed
    }

    override fun getEmptyViewLayoutId(): Int {
        return R.layout.news_empty_view
    }

    override fun bindView(view: View) {
        super.bindView(view)
        // The list is not told its size is fixed, and with no item animator, notifyItemChanged and
        // single-item updates redraw rows in place without the default change animation.
        list.setHasFixedSize(false)
        list.itemAnimator = null

        actions.setThrottleFirstClickListener {
            presenter.onCreateItemClick()
        }
        setRecyclerViewScrollListener()
    }

    override fun isSwipeEnabled() = true

    private fun setRecyclerViewScrollListener() {
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Runs on every scroll state change. The cast requires the list to use a
                // LinearLayoutManager. The adapter marks items as not new up to the last fully
                // visible position and returns their ids, which the presenter saves.
                presenter.saveNotNewIds(adapter.updateIsNewToPosition((recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()))
            }
        })
    }


    fun hideFab() {
        actions.hide()
    }

    fun showFab() {
        actions.show()
    }

    fun showNetworkError(){
        Notifier.notify(
            view = root,
            messageRes = R.string.common_internet_connect_error_alert_text,
            length = Notifier.Length.LONG
        )
    }

    fun updateView(pos: Int) {
        adapter.notifyItemChanged(pos)
    }

    fun scrollToCurrent(position: Int) {
        list.smoothScrollToPosition(position)
    }

    fun resetPage() {
        // Order matters: the pagination is reset before its scroll-down hook fires, so the hook
        // acts on the fresh state.
        pagination.reset()
        pagination.onScrollIsDown()
    }

    /**
     * Replaces the adapter contents, whereas addAll appends to the existing items.
     */
    fun setData(list: List<NewsDisplayItem>) {
        adapter.setData(list)
    }

    fun updateSingleItem(item: NewsDisplayItem, position: Int) {
        adapter.updateSingleItem(item, position)
    }

    fun addAll(list: List<NewsDisplayItem>) {
        adapter.addData(list)
    }

    fun removeItemfromList(pos: Int){
        adapter.removeItem(pos)
    }

    fun showRemoveItemError() {
        Notifier.notify(
            view = root,
            messageRes = R.string.messages_newsfeed_delete_error_message,
            length = Notifier.Length.LONG
        )
    }

    fun saveToLocalStorage(file: UploadedFile) {
        // The download starts only if the write permission is granted; a denial does nothing, with
        // no message shown.
        requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)) { granted ->
            if (granted) {
                presenter.onDownload(file)
            }
        }
    }

    fun openFile(path: String) {
        // Follows the same pattern with the read permission, then hands the path to the chooser
        // with the flag set to true.
        requestPermissions(activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)) { granted ->
            if (granted) {
                takeImageHelper.startChooser(activity, path, true)
            }
        }
    }

    fun showNoFreeSpaceError() {
        Notifier.notify(
            view = root,
            messageRes = R.string.common_no_free_space,
            length = Notifier.Length.LONG
        )
    }

    fun showSuccessDownload() {
        Notifier.notify(
            view = root,
            messageRes = R.string.common_downloaded_push_text,
            length = Notifier.Length.LONG
        )
    }

    fun dropNewComments(position: Int) {
        adapter.dropNewComments(position)
    }
}
