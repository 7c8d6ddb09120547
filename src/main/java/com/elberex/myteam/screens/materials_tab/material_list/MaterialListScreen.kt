/*
 * Shows a paged, searchable, filterable list of materials for one module and parent, with an
 * optional checking-count widget above it. Page requests from the pager call viewModel.load with
 * the screen arguments and the current searchQuery. Results come back through materialListFlow,
 * which is combined with the filter component's flow to set the adapter items, the empty-view
 * state, the filter icon and the pager's finish or error signal. Search, pull-to-refresh and
 * filter changes restart paging, while coming back from an opened item reloads the current page.
 */
package com.elberex.myteam.screens.materials_tab.material_list

import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.app.BaseApp
import com.elberex.core.dp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.services.analytics.MyTeamAnalyticService
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.DebouncedQueryTextListener
import com.elberex.core.view.ElberexToolbar
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.MyTeamResources
import com.elberex.myteam.data.models.MaterialItemModel
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.screens.materials_tab.filter.FilterScreenComponent
import com.elberex.myteam.screens.materials_tab.material_list.adapter.MaterialsAdapter
import com.elberex.myteam.screens.materials_tab.material_list.check_widget.CheckWidgetViewModel
import com.elberex.myteam.screens.materials_tab.material_list.check_widget.MaterialCheckingAdapter
import com.elberex.screens.ScreenArguments
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

class MaterialListScreen : ElberexScreen() {

    private val viewModel by viewModels<MaterialListViewModel>()
    private val checkWidgetViewModel by viewModels<CheckWidgetViewModel>()
    /**
     * Set by onItemClick before it navigates away and cleared by the next onResume, so the current
     * page is reloaded once after returning from a material.
     */
    private var reloadOnResume = false

    private val moduleDescriptionProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(ModuleDescriptionProvider::class.java)
    }

    private val analytics by lazy {
        BaseApp.getApplication()
            .assembly.getInstance(MyTeamAnalyticService::class.java)
    }

    /**
     * Always read with a safe cast, so when the screen holds some other argument type, loading,
     * searching, navigation and the list adapter are all skipped without error.
     */
    data class Arguments(
        val moduleId: Int,
        val contentTypes: List<String>,
        val parentId: ParentId,
        val title: String?,
        val checking: Boolean
    ) : ScreenArguments

    /**
     * Holds the active search term, with "" meaning no search; page requests read it each time, so
     * it has to change before paging restarts.
     */
    private var searchQuery: String = ""

    /**
     * Each page request goes to viewModel.load, and onLoadCallback is not used; the pager learns
     * of completion later, when the materialListFlow collector calls onLoadPageFinished or
     * onLoadPageError.
     */
    internal val paging = ScrollDownPagination(object : OnRequestPageListener {

        override fun onLoadPage(page: Int, onLoadCallback: OnLoadPageFinishCallback) {
            val arg = arguments as? Arguments ?: return
            viewModel.load(
                page = page,
                moduleId = arg.moduleId,
                contentTypes = arg.contentTypes,
                parentId = arg.parentId,
                search = searchQuery
            )
        }
    })

    /**
     * Builds the filter component's arguments from this screen's own (the last flag is passed as
     * false) and gives null for any other argument type.
     */
    private val filterScreenComponent =
        FilterScreenComponent.Builder().arguments { args ->
            if (args is Arguments) {
                FilterScreenComponent.Arguments(
                    args.moduleId,
                    args.parentId,
                    args.contentTypes,
                    false
                )
            } else {
                null
            }
        }.build(this)


    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(
            MyTeamResources.layout.screen_myteam_materials_list,
            container,
            false
        )
    }

    override fun onCreate() {
        super.onCreate()

        val arguments = arguments as? Arguments
        val emptyView = root.findViewById<EmptyFrameView>(MyTeamResources.id.empty_view)

        val swipeLayout =
            root.findViewById<SwipyRefreshLayout>(MyTeamResources.id.swipe_layout)

        val toolbar = root.findViewById<ElberexToolbar>(MyTeamResources.id.toolbar)

        toolbar.setNavigationOnClickListener {
            navigate(Navigation.Back())
        }

        // An explicit title wins; otherwise the module description's title is used, which may be
        // null.
        if (arguments != null) {
            val title =
                arguments.title ?: moduleDescriptionProvider.getModuleDescription(arguments.moduleId)?.title
            toolbar.setTitle(title)
        }

        toolbar.inflateMenu(MyTeamResources.menu.menu_search_filter)
        val filterMenuItem = toolbar.menu.findItem(MyTeamResources.id.filter)
        val searchMenuItem = toolbar.menu.findItem(MyTeamResources.id.action_search)

        // If the search item's action view is not a CustomSearchView, onCreate stops here, so
        // refresh, search, the list adapters and both flow collectors are never set up.
        val customSearchView = searchMenuItem.actionView as? CustomSearchView ?: return
        customSearchView.maxWidth = Int.MAX_VALUE

        swipeLayout.setOnRefreshListener {
            refresh()
        }

        searchMenuItem.setOnMenuItemClickListener {
            // Reports the first content type, or "" when there are no arguments or the list of
            // types is empty.
            analytics.sendSearchClick(arguments?.contentTypes?.firstOrNull() ?: "")
            true
        }

        customSearchView.setOnQueryTextListener(object : DebouncedQueryTextListener() {
            override fun onQueryDebounce(query: String) {
                search(query)
            }
        })

        val list = root.findViewById<RecyclerView>(MyTeamResources.id.list)
        list.layoutManager = LinearLayoutManager(context)

        val materialsAdapter = MaterialsAdapter(paging) { item ->
            onItemClick(item)
        }

        // With null arguments the RecyclerView gets no adapter at all, although the collectors
        // below still run.
        if (arguments != null) {
            if (arguments.checking) {
                val materialsCheckingAdapter = MaterialCheckingAdapter {
                    onCheckReviewClick()
                }

                // Only Success updates the badge count; Loading and Error keep whatever count was
                // last shown.
                lifeCycleScope.launch {
                    checkWidgetViewModel.countFlow.collect {
                        when (it) {
                            is CheckWidgetViewModel.Result.Loading -> {

                            }
                            is CheckWidgetViewModel.Result.Error -> {

                            }
                            is CheckWidgetViewModel.Result.Success -> {
                                materialsCheckingAdapter.setCheckingCount(it.count)
                            }
                        }
                    }
                }

                // The checking widget comes first, then the materials; isolated view types and
                // stable IDs keep the two adapters' view types and IDs apart.
                list.adapter = ConcatAdapter(
                    ConcatAdapter.Config.Builder()
                        .setIsolateViewTypes(true)
                        .setStableIdMode(ConcatAdapter.Config.StableIdMode.ISOLATED_STABLE_IDS)
                        .build(),
                    materialsCheckingAdapter,
                    materialsAdapter
                )

                // Moves the empty view's content 80 dp down, since in this mode the checking
                // widget is the first row of the list.
                emptyView.setPadding(0, context.dp(80), 0, 0)
            } else {
                list.adapter = materialsAdapter
            }
        }
        // Every filter emission restarts paging from the beginning.
        lifeCycleScope.launch {
            filterScreenComponent.flow
                .collect { refresh() }
        }

        lifeCycleScope.launch {
            viewModel.materialListFlow
                .combine(filterScreenComponent.flow) {
                    result,
                    filter ->
                    swipeLayout.setRefreshing(false)
                    val state: EmptyFrameView.State
                    if (result is MaterialListViewModel.Result.Success) {

                        val hasSearch = result.search != null
                        val hasFilter = filter != null
                        // Filter outranks search: an active filter together with a search for
                        // "abc" shows the Filter state.
                        state = when {
                            hasFilter -> EmptyFrameView.State.Filter
                            hasSearch -> EmptyFrameView.State.Search
                            else -> EmptyFrameView.State.List
                        }
                        materialsAdapter.setItems(result.items)

                        // An active filter keeps the icon visible even with no results, so it
                        // stays reachable when it filters everything out.
                        filterMenuItem.isVisible = hasFilter || result.items.isNotEmpty()
                        // The is_new marker on the filter icon is shown only while a filter is
                        // active.
                        filterMenuItem.actionView?.findViewById<View>(MyTeamResources.id.is_new)?.visibility =
                            if (hasFilter) {
                                VISIBLE
                            } else {
                                GONE
                            }

                        paging.onLoadPageFinished(result.isLastPage)
                    } else if (result is MaterialListViewModel.Result.Error) {
                        filterMenuItem.isVisible = false
                        state = EmptyFrameView.State.Network
                        showMessage(CommonMessage.error(result.throwable))
                        paging.onLoadPageError()
                    } else {
                        filterMenuItem.isVisible = false
                        state = EmptyFrameView.State.Loading
                        materialsAdapter.setItems(emptyList())
                    }

                    emptyView.setState(state)
                    // Only materialsAdapter is counted, so in checking mode the empty view shows
                    // even though the widget row is still in the list.
                    emptyView.visibility =
                        if (materialsAdapter.itemCount == 0) VISIBLE else GONE
                }.collect()
        }
    }

    override fun onResume() {
        super.onResume()
        // The checking count is requested on every resume, before any pending reload.
        refreshCheckingCount()
        if (reloadOnResume) {
            reloadOnResume = false
            reload()
        }
    }

    private fun refreshCheckingCount() {
        val arguments = arguments as? MaterialListScreen.Arguments
        if (arguments != null && arguments.checking) {
            checkWidgetViewModel.request(arguments.parentId)
        }
    }

    /**
     * Reloads the current page instead of restarting from the first, keeping the list position
     * after returning from an item.
     */
    private fun reload() {
        paging.reloadPage()
    }

    /**
     * Restarts paging with reset followed by onScrollIsDown, then updates the checking count as
     * well; used by pull-to-refresh and filter changes.
     */
    internal fun refresh() {
        paging.reset()
        paging.onScrollIsDown()
        refreshCheckingCount()
    }

    /**
     * Does nothing without Arguments; otherwise opens the checking screen for the same parentId.
     */
    private fun onCheckReviewClick() {
        val arguments = arguments as? Arguments
        if (arguments != null) {
            navigate(
                MyTeamAndroidRouter.toCheckingScreen(
                    arguments.parentId
                )
            )
        }
    }

    private fun onItemClick(item: MaterialItemModel) {
        val arguments = arguments as? Arguments ?: return
        val parentId = arguments.parentId
        // Set even when the route below is for a content type with no analytics event, so every
        // item click reloads the page on return.
        reloadOnResume = true
        // Only these five content types send an analytics event; any other type, "task" included,
        // sends nothing.
        when (item.contentType) {
            "learning_programs" -> {
                analytics.sendMaterialListMaterialLearningProgramClickEvent()
            }
            "trajectory" -> {
                analytics.sendMaterialListMaterialLearningTrackClickEvent()
            }
            "tests" -> {
                analytics.sendMaterialListMaterialTestClickEvent()
            }
            "events" -> {
                analytics.sendMaterialListMaterialEventClickEvent()
            }
            "interviews" -> {
                analytics.sendMaterialListMaterialInterviewClickEvent()
            }
        }
        // "task" items open the status list, which also needs the module ID and name; every other
        // type opens the details screen, and either route is passed to navigate.
        if (item.contentType == "task") {
            MyTeamAndroidRouter.toMaterialStatusListScreen(
                moduleId = item.module.moduleId,
                contentType = item.contentType,
                id = item.id,
                title = item.name,
                parentId = parentId
            )
        } else {
            MyTeamAndroidRouter.toMaterialDetailsScreen(item.id, item.contentType, parentId)
        }
            .let(::navigate)
    }

    fun search(search: String) {
        // Queries of two characters or fewer clear the search
        val searchQuery = if (search.length > 2) {
            search
        } else {
            ""
        }
        // Compares the normalized query, so typing "a" and then "ab" both give "" and the second
        // does nothing, while shortening "abc" to "ab" reloads with an empty search.
        if (this.searchQuery == searchQuery) return
        // This check comes after the comparison, so without Arguments the field keeps its old
        // value and nothing is loaded.
        val arguments = arguments as? Arguments ?: return
        this.searchQuery = searchQuery
        // A new search resets the pager and loads page 0 directly, so later scroll loads continue
        // from the first page and pick up searchQuery from the field.
        paging.reset()
        viewModel.load(
            page = 0,
            moduleId = arguments.moduleId,
            contentTypes = arguments.contentTypes,
            parentId = arguments.parentId,
            search = searchQuery
        )
    }
}
