/*
 * An abstract base screen that shows a searchable, pull-to-refresh checklist of filter items and
 * hands the checked ids to the subclass when the screen is destroyed. onCreate finds the views and
 * sends search text and refresh gestures to the subclass's search and reload. It also collects the
 * view model's state to drive the spinner, the list and the empty view. Subclasses supply the view
 * model, reload, search and onResult. The selection lives only in the adapter: setSelectedIds
 * writes it and onDestroy reads it back.
 */
package com.elberex.myteam.screens.materials_tab.filter.common

import com.elberex.screens.ScreenArguments
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.DebouncedQueryTextListener
import com.elberex.core.view.ElberexToolbar
import com.elberex.myteam.R as MyTeamResources
import com.elberex.myteam.screens.materials_tab.filter.common.adapter.FilterSelectAdapter
import com.elberex.screens.android.IsTransparentScreen
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.launch

@IsTransparentScreen
abstract class FilterSelectScreen : ElberexScreen() {

    abstract val viewModel: FilterSelectViewModel

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(MyTeamResources.layout.dialog_filter_select, container, false)


    @CallSuper
    override fun onCreate() {
        super.onCreate()

        val emptyView: EmptyFrameView = root.findViewById(MyTeamResources.id.empty_view)

        val refreshLayout: SwipyRefreshLayout =
            root.findViewById(MyTeamResources.id.refresh_layout)

        val recyclerView: RecyclerView = root.findViewById(MyTeamResources.id.list)

        val toolbar: ElberexToolbar = root.findViewById(MyTeamResources.id.toolbar)

        toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }

        toolbar.inflateMenu(MyTeamResources.menu.menu_employees_filter)

        val searchItem = toolbar.menu.findItem(MyTeamResources.id.action_search)

        // If the search action view is not a CustomSearchView, onCreate returns here, which skips
        // the adapter, the listeners, the state collection and the first reload.
        val searchView = searchItem.actionView as? CustomSearchView ?: return
        searchView.maxWidth = Int.MAX_VALUE

        // The click callback is empty on purpose, because the adapter toggles selection itself.
        // That selection is later reached through recyclerView.adapter.
        val adapter = FilterSelectAdapter { _, _ -> }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)

        searchView.setOnQueryTextListener(
            object : DebouncedQueryTextListener() {
                override fun onQueryDebounce(text: String) {
                    search(text)
                }
            }
        )

        refreshLayout.setOnRefreshListener {
            reload()
        }

        // Render every state the view model publishes
        lifeCycleScope.launch {
            // Loading only shows the spinner and keeps the old rows. Error just stops the spinner,
            // leaving the previous list and empty view as they were. Success replaces every row.
            viewModel.state.collect { result ->
                when (result) {
                    is FilterSelectViewModel.Result.Loading -> {
                        refreshLayout.isRefreshing = true
                    }
                    is FilterSelectViewModel.Result.Success -> {
                        refreshLayout.isRefreshing = false
                        adapter.setItems(result.items)
                        emptyView.visibility =
                            if (result.items.isEmpty()) View.VISIBLE else View.GONE
                    }
                    is FilterSelectViewModel.Result.Error -> {
                        refreshLayout.isRefreshing = false
                    }
                }
            }
        }

        // The first load is requested only after the listeners and the state collector are in
        // place.
        reload()

    }

    override fun onDestroy() {
        super.onDestroy()

        // The list is looked up again by id because onCreate keeps its views in locals. If no
        // FilterSelectAdapter is attached, for example after the early return in onCreate,
        // onResult is not called. Otherwise it receives the adapter's own selectedIds list.
        val recyclerView: RecyclerView = root.findViewById(MyTeamResources.id.list)

        (recyclerView.adapter as? FilterSelectAdapter)?.selectedIds?.let {
            onResult(it)
        }

    }

    abstract fun reload()

    abstract fun search(query: String)

    /** Runs [block] on the screen's arguments when they are a [T]. */
    protected inline fun <reified T : ScreenArguments> withArguments(block: T.() -> Unit) {
        (arguments as? T)?.block()
    }

    /**
     * This replaces the adapter's checked ids and redraws every row. It has no effect until
     * onCreate has attached the adapter, so call it after that point.
     */
    protected fun setSelectedIds(selectedIds: List<Int>) {
        (root.findViewById<RecyclerView>(MyTeamResources.id.list).adapter as? FilterSelectAdapter)?.setSelected(
            selectedIds
        )
    }

    /**
     * The list holds the ids checked when the screen is destroyed, and it may be empty.
     */
    abstract fun onResult(selectedIds: List<Int>)

}
