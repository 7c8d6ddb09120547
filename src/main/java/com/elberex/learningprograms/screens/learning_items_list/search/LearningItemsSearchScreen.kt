/*
 * Shows a search screen over the learning items of one module. The toolbar search field sends
 * debounced, trimmed queries to the view model, and three coroutines collect view-model flows to
 * fill the list, switch the empty-state view and toggle an offline notice. Tapping a group asks
 * the view model to expand that group, and tapping an item navigates according to its type string.
 * Pressing the navigation button or collapsing the search field hides the keyboard and goes back.
 */
package com.elberex.learningprograms.screens.learning_items_list.search

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.FeatherDiViewModelFactory
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.DebouncedQueryTextListener
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.gone
import com.elberex.core.visible
import com.elberex.core.app.BaseApp
import com.elberex.learning_programs.R_2
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.ScreenArguments
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.launch

class LearningItemsSearchScreen : ElberexScreen() {

    /**
     * The module id is read for both list flows and for the trajectory route.
     */
    class Arguments(
        val moduleId: Int
    ) : ScreenArguments

    private val viewModel by viewModels<LearningItemsSearchViewModel>()
    /**
     * Resolved from the application assembly on first access, which happens when the adapter is
     * built in onCreate.
     */
    private val iconProvider: ContentIconProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(ContentIconProvider::class.java)
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R_2.layout.screen_trajectory_list, container, false)
    }

    override fun onCreate() {
        super.onCreate()
        val toolbar = root.findViewById<ElberexToolbar>(R_2.id.toolbar)
        val list = root.findViewById<RecyclerView>(R_2.id.list)
        val empty = root.findViewById<EmptyFrameView>(R_2.id.empty)
        // Swipe-to-refresh in the inflated layout is switched off, so pull gestures do nothing on
        // this screen.
        root.findViewById<SwipyRefreshLayout>(R_2.id.refresh).isEnabled = false
        toolbar.inflateMenu(R_2.menu.menu_search)
        val searchItem = toolbar.menu.findItem(R_2.id.search)
        // Expanded at once so the search field is open on entry; because of the collapse listener
        // below, closing it later means leaving the screen.
        searchItem.expandActionView()
        val searchView = searchItem?.actionView as? CustomSearchView
        toolbar.setNavigationOnClickListener {
            view.hideKeyboard()
            navigate(Navigation.Back())
        }
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean = true

            // Returning true lets the collapse go ahead while the screen navigates back.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                view.hideKeyboard()
                navigate(Navigation.Back())
                return true
            }
        })
        val offlineStub = LayoutInflater.from(context)
            .inflate(R_2.layout.empty_search_start_offline_stub, root, false)
        // The offline stub becomes the view for the SearchStart state, so the offline text inside
        // it can only be seen while that state is shown.
        empty.setStateView(EmptyFrameView.State.SearchStart, offlineStub)
        val offlineText = offlineStub.findViewById<TextView>(R_2.id.offline_text)
        val adapter = LearningItemsSearchAdapter(iconProvider) { action ->
            when (action) {
                is LearningItemsSearchAdapter.Action.Group -> {
                    viewModel.requestExpandItems(action.type)
                }
                is LearningItemsSearchAdapter.Action.Item -> {
                    arguments<Arguments> {
                        view.hideKeyboard()
                        // Types other than the three below are ignored, and a material item
                        // without a parentId leads nowhere.
                        when (action.item.type) {
                            "trajectory" -> {
                                navigate(LearningProgramsRouter.toTrajecotryScreen(moduleId, action.item.id))
                            }
                            "material" -> {
                                action.item.parentId?.let {
                                    navigate(LearningProgramsRouter.toProgramScreen(it, action.item.id))
                                }
                            }
                            "learning_programs" -> {
                                navigate(LearningProgramsRouter.toProgramScreen(action.item.id))
                            }
                        }
                    }
                }
            }
        }
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        searchView?.apply {
            // Lifts the width cap so the search field can fill the toolbar.
            maxWidth = Integer.MAX_VALUE
            setOnQueryTextListener(object : DebouncedQueryTextListener() {
                override fun onQueryDebounce(text: String) {
                    // Surrounding spaces are dropped, so "  ab " is sent as "ab".
                    viewModel.requestQuery(text.trim())
                }
            })
            queryHint = this@LearningItemsSearchScreen.context.getString(R_2.string.common_search_text)
        }
        lifeCycleScope.launch {
            arguments<Arguments> {
                // Both this flow and the one below call adapter.set, so whichever emitted last
                // decides what the list shows.
                viewModel.getExpandedItemsFlow(moduleId).collect { items ->
                    adapter.set(items)
                }
            }
        }
        lifeCycleScope.launch {
            arguments<Arguments> {
                viewModel.getItemsFlow(moduleId).collect { items ->
                    adapter.set(items)
                    val q = searchView?.query?.trim() ?: ""
                    // The query is read from the view at emission time: "ab" (2 characters) gives
                    // SearchStart, while "abc" gives Search.
                    empty.setState(if (q.length < 3) EmptyFrameView.State.SearchStart else EmptyFrameView.State.Search)
                    // A map with no keys, or one whose groups are all empty lists such as two keys
                    // each mapped to an empty list, counts as no results.
                    if (items.isEmpty() || items.values.all { it.isEmpty() }) {
                        empty.visible()
                    } else {
                        empty.gone()
                    }
                }
            }
        }
        lifeCycleScope.launch {
            viewModel.isOnlineFlow().collect {
                // True means online, which hides the offline notice; false shows it.
                if (it) {
                    offlineText.gone()
                } else {
                    offlineText.visible()
                }
            }
        }
    }
}
