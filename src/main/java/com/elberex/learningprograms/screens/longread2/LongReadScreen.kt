/*
 * Shows a long-read as a horizontal, one-page-at-a-time list, driven by the view model's state
 * flow, which fills the adapter, sets the toolbar title and page menu, and switches the empty
 * view. Adapter callbacks report reading progress, next-page taps and image taps back to this
 * screen. Every view model call passes the id from Arguments and is skipped when the arguments are
 * not of that type. Leaving the screen is gated by the view model's canGoBack flow.
 */
package com.elberex.learningprograms.screens.longread2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.screen_interfaces.ContentScreen
import com.elberex.core.services.WebViewAssetLoaderProvider
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.LimitedRecyclerView
import com.elberex.learning_programs.R_2
import com.elberex.learningprograms.data.model.LongReadPageModel
import com.elberex.learningprograms.dialogs.LongReadContentDialog
import com.elberex.screens.ScreenArguments

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LongReadScreen : ElberexScreen(), ContentScreen {

    class Arguments(val id: Int, val title: String, val downloadStatus: String) : ScreenArguments

    private val viewModel: LongReadViewModel by viewModels()

    private val webAssetLoader: WebViewAssetLoaderProvider by lazy {
        return@lazy BaseApp.getApplication().assembly.getInstance(WebViewAssetLoaderProvider::class.java)
    }

    /**
     * Position of the page in view; set from each Success state and by scrollToPage, used to
     * filter progress reports and preselect the page in the contents dialog.
     */
    private var selectedPage = 0

    /**
     * Collector waiting for canGoBack to turn true; kept so repeated back presses while it runs do
     * not start a second collector.
     */
    private var backJob: Job? = null

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R_2.layout.screen_longread2, container, false)
    }

    override fun onCreate() {
        super.onCreate()
        val toolbar = root.findViewById<ElberexToolbar>(R_2.id.toolbar)
        toolbar.inflateMenu(R_2.menu.menu_longread)
        toolbar.setNavigationIcon(R_2.drawable.ic_close)
        toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }
        val menuPages = toolbar.menu.findItem(R_2.id.pages)
        val list = root.findViewById<LimitedRecyclerView>(R_2.id.list)
        val adapter = LongReadPagesAdapter(this.webAssetLoader) { page, event, position ->
            when (event) {
                is LongReadPagesAdapter.Action.Progress -> onProgressChanged(list, page, position, event.progress)
                is LongReadPagesAdapter.Action.NextPage -> onNextPageClick(list, page, event.page)
                is LongReadPagesAdapter.Action.Image -> navigate(BaseRouter.toFullImageScreen(Image(event.url)))
            }
        }
        list.setScrollEnabled(false)
        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Snaps the list so a single page settles in view; programmatic page changes go through
        // scrollToPage.
        PagerSnapHelper().attachToRecyclerView(list)
        val emptyView = root.findViewById<EmptyFrameView>(R_2.id.empty_view)
        getLifeCycleScope().launch {
            viewModel.stateFlow.collect { state ->
                val emptyState = when (state) {
                    is LongReadViewModel.State.Loading -> EmptyFrameView.State.Loading
                    is LongReadViewModel.State.Error -> {
                        showMessage(CommonMessage.error(state.throwable))
                        EmptyFrameView.State.Network
                    }
                    is LongReadViewModel.State.Success -> {
                        // Each Success replaces all pages and jumps to state.page, so the view
                        // model's page wins over the locally selected one.
                        adapter.items = state.pages
                        selectedPage = state.page
                        list.scrollToPosition(state.page)
                        toolbar.setTitle(state.title)
                        // Set again on every Success so the contents dialog always gets the latest
                        // title, canSkip flag and pages.
                        toolbar.setOnMenuItemClickListener { item ->
                            if (item.itemId == R_2.id.pages) {
                                onMenuPagesClick(list, state.title, state.canSkip, state.pages)
                            }
                            true
                        }
                        EmptyFrameView.State.List
                    }
                }
                // The page menu only appears with two or more pages; a single-page long-read hides
                // it.
                menuPages.isVisible = adapter.itemCount > 1
                emptyView.setState(emptyState)
                // Hidden once pages exist, so a later Loading or Error state keeps the loaded
                // pages on screen.
                emptyView.isVisible = adapter.itemCount == 0
            }
        }
        (arguments as? Arguments)?.let {
            // Requested after the collector is launched, so states emitted by the request reach
            // the UI.
            viewModel.request(it.id)
        }
    }

    private fun onMenuPagesClick(list: RecyclerView, title: String, canSkip: Boolean, items: List<LongReadPageModel>) {
        // The chosen page's order is used directly as the list position.
        val dialog = LongReadContentDialog(title, items, canSkip, selectedPage) {
            scrollToPage(list, it.order)
        }
        showDialog(dialog)
    }

    private fun onProgressChanged(list: RecyclerView, item: LongReadPageModel, page: Int, progress: Float) {
        // Only progress for the page matching selectedPage is forwarded, which relies on a page's
        // order equaling its adapter position; reports for any other page are dropped.
        if (selectedPage == item.order) {
            (arguments as? Arguments)?.let {
                viewModel.onPageProgressChanged(it.id, item, progress)
            }
        }
    }

    private fun scrollToPage(list: RecyclerView, page: Int) {
        selectedPage = page
        list.scrollToPosition(page)
        // Rebinds the newly selected page.
        list.adapter?.notifyItemChanged(selectedPage)
    }

    private fun onNextPageClick(list: RecyclerView, item: LongReadPageModel, page: Int) {
        // Index of the last page; with 5 pages last is 4, so a next tap on page 4 finishes while
        // on page 2 it moves to page 3. An empty adapter gives -1, so any tap finishes.
        val last = (list.adapter?.itemCount ?: 0) - 1
        (arguments as? Arguments)?.let {
            if (page >= last) {
                viewModel.onFinishClick(it.id)
            } else {
                viewModel.onNextPageClick(it.id)
                scrollToPage(list, page + 1)
            }
        }
    }

    /**
     * Resume and pause are reported to the view model with the long-read id.
     */
    override fun onResume() {
        super.onResume()
        (arguments as? Arguments)?.let {
            viewModel.onResume(it.id)
        }
    }

    override fun onPause() {
        super.onPause()
        (arguments as? Arguments)?.let {
            viewModel.onPause(it.id)
        }
    }

    /**
     * Returns the current canGoBack value; when it is false, a collector is started that navigates
     * back as soon as the value becomes true, and then the view model is told back was pressed.
     */
    override fun canGoBack(): Boolean {
        val canGoBack = viewModel.canGoBack.value
        if (!canGoBack) {
            if (backJob?.isActive != true) backJob = getLifeCycleScope().launch {
                viewModel.canGoBack.collect {
                    // leave the screen once the view model allows it
                    if (it) {
                        navigate(Navigation.Back())
                    }
                }
            }
            viewModel.onBackPressed()
        }
        return canGoBack
    }
}
