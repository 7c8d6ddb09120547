/*
 * Shows a paged, searchable and filterable list of items awaiting verification, grouped under a
 * single module header. ScrollDownPagination asks the view model for pages through request, and
 * the results come back on attemptListFlow. That flow is combined with the filter component's
 * flow, and each emission updates the adapter, the toolbar actions, the empty-state view and the
 * paging completion. A filter emission resets paging and reloads from the start. A search longer
 * than two characters resets paging and asks for page 0 directly. Opening an item's details arms a
 * flag, so the page reloads once when the screen resumes.
 */
package com.elberex.myteam.screens.employees_tab.check_required

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.DebouncedQueryTextListener
import com.elberex.core.view.ElberexToolbar
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.R_2 as R
import com.elberex.myteam.data.models.MaterialAttemptModel
import com.elberex.myteam.data.models.MaterialModuleModel
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.screens.materials_tab.filter.FilterScreenComponent
import com.elberex.screens.ScreenArguments
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout

import java.io.IOException

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class CheckRequiredListScreen : ElberexScreen() {

    data class Arguments(
        val parentId: ParentId,
        val contentType: String,
    ) : ScreenArguments

    /**
     * Only onItemClick sets this flag. onResume reads it and clears it, so coming back from the
     * details screen triggers exactly one reload.
     */
    private var reloadOnResume = false

    private val viewModel: CheckRequiredListViewModel by viewModels()

    /**
     * This query is passed with every page request, and an empty value means no search. Only
     * search() changes it: it takes text longer than two characters, or clears the query for
     * shorter text.
     */
    private var searchQuery: String = ""

    /**
     * This listener only sends the request. The page is completed later in the attemptListFlow
     * collector, through onLoadPageFinished or onLoadPageError. If arguments are not Arguments,
     * nothing is requested and the page is never completed.
     */
    private val paging = ScrollDownPagination(object : OnRequestPageListener {
        override fun onLoadPage(page: Int, onLoadCallback: OnLoadPageFinishCallback) {
            (arguments as? Arguments)?.let {
                viewModel.request(
                    page = page,
                    parentId = it.parentId,
                    contentType = it.contentType,
                    query = searchQuery,
                )
            }
        }
    })

    private val filterScreenComponent = FilterScreenComponent.Builder()
        .arguments {
            // These starting arguments use module id 0 and true as the last flag. After the first
            // successful load they are replaced with the loaded module's id and false.
            if (it is Arguments) FilterScreenComponent.Arguments(0, it.parentId, listOf(it.contentType), true)
            else null
        }
        .build(this)

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_myteam_materials_list, container, false)
    }

    @Suppress("LongMethod")
    override fun onCreate() {
        super.onCreate()
        val adapter = CheckRequiredListAdapter(paging,
            groupClickListener = { module, _ -> onGroupClick(module.module) },
            materialClickListener = { attempt, _ -> onItemClick(attempt) },
        )
        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty_view)
        val swipeRefreshLayout = root.findViewById<SwipyRefreshLayout>(R.id.swipe_layout)
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        emptyView.setStateView(EmptyFrameView.State.List, R.layout.empty_myteam_checking)
        toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }
        toolbar.title = context.getString(R.string.myteam_widget_require_verification_text)
        toolbar.inflateMenu(R.menu.menu_search_filter)
        val filterAction: MenuItem = toolbar.menu.findItem(R.id.filter)
        val searchAction: MenuItem = toolbar.menu.findItem(R.id.action_search)

        // If the search action view is not a CustomSearchView, onCreate returns here. In that case
        // the refresh and search listeners, the list adapter and both flow collections are never
        // set up.
        val view = searchAction.actionView as? CustomSearchView ?: return
        with(view) {
            maxWidth = Int.MAX_VALUE // CustomSearchView always occupies maximum possible space
        }

        swipeRefreshLayout.setOnRefreshListener { refresh() }
        view.setOnQueryTextListener(object : DebouncedQueryTextListener() {
            override fun onQueryDebounce(newText: String) = search(newText)
        })

        val list = root.findViewById<RecyclerView>(R.id.list)
        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(context)

        // Each filter emission restarts paging from its first page, so the list is reloaded under
        // the new filter.
        getLifeCycleScope().launch {
            filterScreenComponent.flow.collect {
                refresh()
            }
        }

        getLifeCycleScope().launch {
            // combine emits only after both flows have emitted at least once, so nothing is
            // rendered until the filter flow has produced a value. After that, an emission from
            // either flow re-renders the latest result.
            viewModel.attemptListFlow.combine(filterScreenComponent.flow) { result, filterModel ->
                swipeRefreshLayout.isRefreshing = false
                val state: EmptyFrameView.State = when (result) {
                    is CheckRequiredListViewModel.Result.Success -> {
                        // A non-null filter model means a filter is applied. When both a filter
                        // and a search are active, the Filter empty state is chosen over Search.
                        val isFiltered = filterModel != null
                        val isSearchActive = result.search != null
                        val info = when {
                            isFiltered -> EmptyFrameView.State.Filter
                            isSearchActive -> EmptyFrameView.State.Search
                            else -> EmptyFrameView.State.List
                        }
                        (arguments as? Arguments)?.let {
                            filterScreenComponent.setArguments(FilterScreenComponent.Arguments(result.module.module.id, it.parentId, listOf(it.contentType), false))
                        }
                        // The adapter gets a one-entry map from the module header to its items.
                        adapter.setItems(mapOf(result.module to result.items))
                        // The filter action stays visible while a filter is applied, even when
                        // nothing matches. The search action is hidden whenever the item list is
                        // empty.
                        filterAction.isVisible = isFiltered || result.items.isNotEmpty()
                        // The is_new marker inside the filter action's view is shown only while a
                        // filter is applied.
                        filterAction.actionView?.findViewById<View>(R.id.is_new)?.visibility = if (isFiltered) View.VISIBLE else View.GONE
                        searchAction.isVisible = result.items.isNotEmpty()
                        paging.onLoadPageFinished(result.isLastPage)
                        info
                    }
                    is CheckRequiredListViewModel.Result.Error -> {
                        filterAction.isVisible = false
                        searchAction.isVisible = false
                        // Only an IOException shows the no-network message and the Network state.
                        // Any other error falls back to the List state.
                        val info = when (result.throwable) {
                            is IOException -> {
                                showMessage(CommonMessage.NoNetworkError())
                                EmptyFrameView.State.Network
                            }
                            else -> EmptyFrameView.State.List
                        }
                        paging.onLoadPageError()
                        info
                    }
                    is CheckRequiredListViewModel.Result.Loading -> {
                        filterAction.isVisible = false
                        searchAction.isVisible = false
                        // Clearing the adapter here brings itemCount to 0, so the empty view is
                        // shown in its Loading state.
                        adapter.setItems(mapOf())
                        EmptyFrameView.State.Loading
                    }
                }
                emptyView.setState(state)
                // The empty view is shown only when the adapter holds no items. When items exist,
                // the state set above stays hidden.
                emptyView.isVisible = adapter.itemCount == 0
            }.collect()
        }
    }

    override fun onResume() {
        super.onResume()
        if (reloadOnResume) {
            reloadOnResume = false
            reloadPage()
        }
    }

    private fun reloadPage() {
        paging.reloadPage()
    }

    /**
     * Если пользователь свайпнул вниз первое, что нужно сделать,
     * сбросить постраничку для того, чтобы она снова ходила по страницам и не попала в онЛастПейдж
     * затем нужно снова ее стартовать.
     **/
    private fun refresh() {
        paging.reset()
        paging.onScrollIsDown()
    }

    private fun onGroupClick(module: MaterialModuleModel) {
        (arguments as? Arguments)?.run {
            navigate(
                MyTeamAndroidRouter.toMaterialListScreen(
                    moduleId = module.id,
                    contentTypes = module.contentTypes,
                    parentId = this.parentId,
                    title = module.name,
                )
            )
        }
    }

    private fun onItemClick(attempt: MaterialAttemptModel) {
        (arguments as? Arguments)?.let {
            // The flag is set before navigating, so the next onResume reloads the current page and
            // the list reflects changes made in the details screen.
            reloadOnResume = true
            navigate(
                MyTeamAndroidRouter.toTaskDetailsScreen(
                    contentType = attempt.contentType,
                    materialId = attempt.materialId,
                    userId = attempt.userId,
                    attemptId = attempt.attemptId,
                    parentId = it.parentId,
                )
            )
        }
    }

    /**
     * Called with debounced text. For example, "ab" maps to "" and "abc" stays "abc". If the
     * mapped query equals the current one, nothing happens, so typing "a" and then "ab" sends no
     * request.
     */
    fun search(search: String) {
        val query = when {
            search.length > 2 -> search
            else -> ""
        }
        if (searchQuery != query) {
            (arguments as? Arguments)?.let {
                searchQuery = query
                paging.reset()
                // This request goes straight to the view model for page 0 rather than through
                // paging's onLoadPage.
                viewModel.request(page = 0, parentId = it.parentId, contentType = it.contentType, query = query)
            }
        }
    }
}
