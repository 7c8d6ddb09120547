/*
 * Builds the message list screen. A tags row and the messages share one RecyclerView through a
 * ConcatAdapter, and flows from the view model drive both adapters. Each page source from the view
 * model replaces the collection of the previous one, and the list returns to the top once for
 * every new source. Pull-to-refresh and the initial call both go through viewModel.request(). A
 * floating button scrolls the list up. The list is swapped for the empty frame whenever the
 * message adapter holds no items.
 */
package com.elberex.message_chat.screens.messages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.addOnChangeListener
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.services.analytics.MessagesAnalyticService
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.adapters.tags.TagsWidgetAdapter
import com.elberex.core.view.adapters.tags.data.TagModel
import com.elberex.message_chat.R
import com.elberex.screens.Screen
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlin.math.min
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

@Suppress("SpellCheckingInspection")
internal class MessageListScreen : ElberexScreen() {

    private val viewModel: MessageListViewModel by viewModels()
    private val timeHandler: ElberexTimeHandler by lazy {
        BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)
    }
    internal val analyticTracker: MessagesAnalyticService by lazy {
        BaseApp.getApplication().assembly.getInstance(MessagesAnalyticService::class.java)
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_messages_list, container, false)

    override fun onCreate() {
        super.onCreate()

        view.setTitle(context.getString(R.string.messages_notifications_tab_name))

        // The frame stays in its Loading state until a page arrives (List) or the page flow fails
        // (Error).
        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty_view).apply {
            setState(EmptyFrameView.State.Loading)
        }
        val swipeLayout = root.findViewById<SwipyRefreshLayout>(R.id.swipe_layout)
        // Pull-to-refresh is disabled while the tags row is being scrolled horizontally
        val horizontalScrollListener = HorizontalScrollListener(object : HorizontalScrollListener.ScrollEventListener {
            override fun onScrollStateChanged(scrolling: Boolean) {
                swipeLayout.isEnabled = !scrolling
            }
        })

        // The button starts hidden and is shown only while the list has content above its top
        // edge.
        val scrollUpButton = root.findViewById<FloatingActionButton>(R.id.scroll_up).apply { hide() }
        val list = root.findViewById<RecyclerView>(R.id.list).apply {
            scrollUpButton.setOnClickListener {
                scrollUp(this)
                scrollUpButton.hide()
            }
            addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // canScrollVertically(-1) is false only when the list is at its very top.
                        if (this@apply.canScrollVertically(-1)) scrollUpButton.show() else scrollUpButton.hide()
                    }
                }
            )
        }

        val tagsAdapter = TagsWidgetAdapter(
            onTagClick = {
                if (it != null) {
                    viewModel.onTagClick(TagModel(it.id, it.name))
                    analyticTracker.sendTagClickEvent()
                } else {
                    viewModel.onTagClearClick()
                    analyticTracker.sendClearTagClickEvent()
                }
            },
            onTagMoreClick = {
                viewModel.onTagMoreClick()
                analyticTracker.sendTagMoreClickEvent()
            },
            horizontalScrollListener = horizontalScrollListener,
        )

        // The callbacks are positional. The first one reports a message as read only when the
        // message has no article. The two after the comments callback both open the item.
        val itemsAdapter = MessageListAdapter(
            3,
            timeHandler,
            {
                if (it.article == null) {
                  viewModel.onMessageReadEvent(it.id)
                }
            },
            {
                viewModel.onCommentsClick(it)
                analyticTracker.sendViewCommentsClickEvent()
            },
            { viewModel.onItemClick(it) },
            { viewModel.onItemClick(it) },
            {
                viewModel.onTagClick(it)
                analyticTracker.sendMessageTagClickEvent()
            },
            { item, liked ->
                viewModel.onLikeClick(item, liked)
                analyticTracker.sendLikeClickEvent()
            },
        )

        // With the default config the tags row comes first, so list positions include the tags
        // row's items.
        list.adapter = ConcatAdapter(ConcatAdapter.Config.Builder().build(), tagsAdapter, itemsAdapter)
        list.layoutManager = LinearLayoutManager(context)

        // The refresh spinner is switched off when the next page source arrives, not when the
        // request returns.
        swipeLayout.setOnRefreshListener {
            viewModel.request()
        }

        getLifeCycleScope().launch {
            viewModel.tagsFlow.collect { tagsAdapter.setItems(it) }
        }

        getLifeCycleScope().launch {
            viewModel.updateIsNewFlow(module.id)
                .collect { viewModel.onIsNewUpdated(it) }
        }

        getLifeCycleScope().launch {
            // Holds the collection job for the current page source, so a newer source can cancel
            // it.
            var pageJob: Job? = null
            viewModel.pageFlow
                .catch { emptyView.setState(EmptyFrameView.State.Error) }
                .collect { pages ->
                    // A new page source replaces the collection of the previous one
                    pageJob?.cancel()
                    swipeLayout.isRefreshing = false
                    pageJob = getLifeCycleScope().launch {
                        // Each source gets a new collector with the reset flag set, so the list
                        // jumps to the top once per refresh or filter change.
                        pages.collect(MessageListPageCollector(itemsAdapter, emptyView, true, list, scrollUpButton))
                    }
                }

        }
        getLifeCycleScope().launch {
            viewModel.updateItemFlow.collect { itemsAdapter.updateItem(it) }
        }

        getLifeCycleScope().launch {
            // The filter carries at most one tag. A null tag gives an empty list and clears the
            // selection.
            viewModel.filterFlow.collect { tagsAdapter.selectTags(listOfNotNull(it.tag)) }
        }
        viewModel.request()
        // Any change in the combined adapter re-checks visibility. The position argument is
        // ignored.
        list.adapter?.let { adapter -> adapter.addOnChangeListener { updateVisibility(emptyView, itemsAdapter, list, it) } }
        addLifecycleListener(object : Screen.LifecycleListener {
            override fun onDestroy() {
                // Clears the message adapter when the screen is destroyed. The listener then
                // removes itself, so this runs once.
                itemsAdapter.clear()
                removeLifecycleListener(this)
            }
        })
    }

    /**
     * Only the message adapter's count is checked. With zero messages the whole list is hidden,
     * tags row included, and the empty frame is shown.
     */
    private fun updateVisibility(emptyView: EmptyFrameView, adapter: MessageListAdapter, list: RecyclerView, @Suppress("UNUSED_PARAMETER") positionStart: Int) {
        emptyView.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
        list.visibility = if (emptyView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    private fun scrollUp(list: RecyclerView) {
        // When the first visible row is past position 10, the list first jumps close to the top.
        // For example, at row 250 it jumps to 10, and with only 7 items it jumps to 7. The smooth
        // scroll then animates across at most about ten rows.
        if (list.getChildAdapterPosition(list.getChildAt(0)) > 10) {
            list.scrollToPosition(min(list.adapter?.itemCount ?: 0, 10))
        }
        list.smoothScrollToPosition(0)
    }
}
