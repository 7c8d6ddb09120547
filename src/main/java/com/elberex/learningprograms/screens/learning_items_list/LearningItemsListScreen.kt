/*
 * Shows a module's learning programs and trajectories as a paged list under a row of selectable
 * tags, with filter, search and pull-to-refresh. onCreate connects the views and adapters to the
 * view model. It collects the toolbar, tag, filter and item flows, and it sends tag, item,
 * favorite and more clicks back to the view model, each keyed by the module id from Arguments.
 * Data is requested through request on every resume and on every pull-to-refresh. A result from
 * the filter screen returns through setResultArguments and the shared FilterController. The
 * skipResume and resetScroll flags carry state from the filter navigation to the next request and
 * to the next data submission.
 */
package com.elberex.learningprograms.screens.learning_items_list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.categories.data.model.CategoryModel
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.providers.filter.data.ContentTypeFilter
import com.elberex.core.providers.filter.data.DeadlineFilter
import com.elberex.core.providers.filter.data.RequiredFilter
import com.elberex.core.providers.filter.data.SortFilter
import com.elberex.core.providers.filter.data.StatusFilter
import com.elberex.core.providers.filter.data.UnionFilter
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.filter.FilterResultArguments
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.utils.ViewUtils
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.adapters.tags.TagGroupAdapter
import com.elberex.core.view.adapters.tags.withTagMore
import com.elberex.core.gone
import com.elberex.core.visible
import com.elberex.learning_programs.R_2
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.screens.learning_items_list.model.TagUiModel
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.app.activity.ContainerActivity
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class LearningItemsListScreen : ElberexScreen() {

    private val viewModel: LearningItemsListViewModel by viewModels()

    /**
     * Resolved from the application's assembly on first use and then reused; it is passed only to
     * the item adapter.
     */
    private val timeHandler: ElberexTimeHandler by lazy {
        BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)
    }
    private val analyticTracker: LearningProgramsAnalyitcService by lazy {
        BaseApp.getApplication().assembly.getInstance(LearningProgramsAnalyitcService::class.java)
    }

    /**
     * Set when a filter result arrives; the next submitData callback scrolls the list to the top,
     * resets the item adapter's scroll and clears this flag.
     */
    private var resetScroll = false
    /**
     * Holds the filter set that the filter screen edits; its arguments are overwritten from
     * filtersFlow and read back in setResultArguments.
     */
    private val filter = FilterController<UnionFilter>()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R_2.layout.screen_trajectory_list, container, false)
    }

    override fun onCreate() {
        super.onCreate()
        // The content type filter is limited to the same two content types that onItemClick
        // distinguishes for analytics.
        filter.addFilter(RequiredFilter(context))
        filter.addFilter(ContentTypeFilter(context, listOf("learning_programs", "trajectory")))
        filter.addFilter(StatusFilter(context))
        filter.addFilter(DeadlineFilter(context))
        filter.addFilter(SortFilter(context))

        val refreshLayout = root.findViewById<SwipyRefreshLayout>(R_2.id.refresh)
        // Pull-to-refresh is disabled while a horizontal list is being scrolled
        val horizontalScroll = HorizontalScrollListener(object : HorizontalScrollListener.ScrollEventListener {
            override fun onStartScrolling() {
                refreshLayout.isEnabled = false
            }

            override fun onFinishScroll() {
                refreshLayout.isEnabled = true
            }
        })
        // The tag row sits above the items; sharing the horizontal scroll listener lets tag
        // scrolling disable pull-to-refresh too.
        val tagAdapter = TagGroupAdapter(
            (router as BaseRouter).withTagMore(),
            object : OnComponentClickListener {
                override fun onComponentClick(item: ComponentData, argument: String?) {
                    // Tag clicks are ignored unless the screen was opened with Arguments; a
                    // tag_click whose ItemComponent value is not a TagUiModel is dropped as well.
                    if (arguments as? Arguments != null) {
                        when (argument) {
                            "tag_click" -> ((item.data[ItemComponent::class.java] as? ItemComponent)?.value as? TagUiModel)?.let { tag ->
                                viewModel.onTagClick(tag.tag)
                            }
                            "tag_clear_click" -> viewModel.onTagClearClick()
                        }
                    }
                }
            },
            horizontalScroll
        )
        // Each adapter action is forwarded to a handler below, and each handler needs the module
        // id from Arguments.
        val itemAdapter = LearningItemsListAdapter(
            timeHandler,
            horizontalScroll,
            lifeCycleScope
        ) { action ->
            when (action) {
                is LearningItemsListAdapter.Action.Click -> onItemClick(action.item)
                is LearningItemsListAdapter.Action.Favorite ->
                    onFavoriteClick(action.item, action.value)
                is LearningItemsListAdapter.Action.More ->
                    onMoreClick(action.row)
            }
        }
        val toolbar = root.findViewById<ElberexToolbar>(R_2.id.toolbar)

        toolbar.inflateMenu(R_2.menu.menu_lp)
        val filterItem = toolbar.menu.findItem(R_2.id.lp_filter)
        // The badge layout is rendered to an image once here, and the filtersFlow collector swaps
        // it in whenever filters are active.
        val active = View.inflate(context, R_2.layout.item_filter_badge, null)
        val filterIcon = ViewUtils.convertLayoutToImage(context, active)

        (arguments as? Arguments)?.let { arguments ->
            toolbar.setOnMenuItemClickListener {
                when (it.itemId) {
                    R_2.id.lp_filter -> {
                        navigate(LearningProgramsRouter.toLearningItemsFilterScreen(filter))
                        // Makes the onResume that follows the return from the filter screen skip
                        // its reload; the chosen filters reach the view model through
                        // setResultArguments instead.
                        skipResume = true
                    }
                    R_2.id.lp_action_search -> viewModel.onSearchClick(arguments.moduleId)
                }
                true
            }
        }

        val list = root.findViewById<RecyclerView>(R_2.id.list)
        val empty = root.findViewById<EmptyFrameView>(R_2.id.empty)

        // Filters are reset, with an empty list as the new filter set, only when the clicked view
        // inside the empty frame has the id clear.
        empty.setOnClickListener {
            if (it.id == R_2.id.clear) {
                viewModel.onFilterChanged(emptyList())
            }
        }

        // A manual refresh passes byUser = true, while resumes pass false.
        refreshLayout.setOnRefreshListener { request(true) }

        // Isolated stable id mode keeps the ids of the tag adapter and the item adapter apart, so
        // an equal id in both does not clash.
        list.adapter = ConcatAdapter(
            ConcatAdapter.Config.Builder()
                .setStableIdMode(ConcatAdapter.Config.StableIdMode.ISOLATED_STABLE_IDS)
                .build(), tagAdapter, itemAdapter
        )
        list.layoutManager = LinearLayoutManager(context)

        empty.setState(EmptyFrameView.State.Loading)
        // The first page update keeps the Loading state even with no items; e.g. a first update
        // with 0 items shows Loading, while a later one with 0 items shows Filter if any filter is
        // set, otherwise List.
        var isFirstLoadPages = true
        itemAdapter.addOnPagesUpdatedListener { _, newList ->
            refreshLayout.isRefreshing = false
            empty.isVisible = newList.isEmpty()
            empty.setState(when {
                isFirstLoadPages -> {
                    isFirstLoadPages = false
                    EmptyFrameView.State.Loading
                }
                filter.hasFilters() -> EmptyFrameView.State.Filter
                else -> EmptyFrameView.State.List
            })
        }

        // Runs before any of the flows below is collected.
        viewModel.resetFilter()

        lifeCycleScope.launch {
            // Inflated once and rendered to a drawable again on every toolbar emission, so the
            // is_new marker follows the latest model.
            val toolbarMenuView = View.inflate(context, R_2.layout.view_menu, null)
            viewModel.toolbarState.collect { model ->
                toolbar.title = model.title
                toolbar.navigationIcon = toolbarMenuView?.let {
                    with(it.findViewById<ImageView>(R_2.id.is_new)) {
                        if (model.isNew) visible() else gone()
                    }
                    ViewUtils.convertLayoutToImage(context, it)
                }
                toolbar.setNavigationOnClickListener { (context as? ContainerActivity)?.openDrawer() }
            }
        }
        lifeCycleScope.launch {
            viewModel.tagsFlow.collect { tags ->
                tagAdapter.setItems(tags.map {
                    // Each tag becomes a component with its id, its name and the whole TagUiModel,
                    // which the tag_click handler reads back; IsSelectedComponent is added only
                    // for selected tags.
                    ComponentData {
                        +IdComponent(it.tag.id)
                        +TitleComponent(it.tag.name)
                        +ItemComponent(it)
                        if (it.selected) {
                            +IsSelectedComponent
                        }
                    }
                })
            }
        }

        lifeCycleScope.launch {
            viewModel.filtersFlow.collect {
                // A null emission clears the controller's arguments just like an empty filter list
                // does, and both show the plain filter icon.
                val args = it?.filter ?: emptyList()
                filter.setArguments(args)
                if (it != null && it.filter.isNotEmpty()) {
                    filterItem.setIcon(filterIcon)
                } else {
                    filterItem.setIcon(R_2.drawable.ic_filter)
                }
            }
        }

        // Separates the first item emission, which ends the first-load timing, from later
        // emissions, which end the second-load timing started in request.
        var isFirstLoad = true
        (arguments as? Arguments)?.let { arguments ->
            lifeCycleScope.launch {
                // Errors are printed and end the collection, so no further item pages reach the
                // adapter after a failure.
                viewModel.getItemsFlow(arguments.moduleId, null)
                    .catch { it.printStackTrace() }
                    .collect { categories ->
                        if (isFirstLoad) {
                            analyticTracker.stopTrackFirstLoading(LearningItemsListScreen::class.java.name)
                            isFirstLoad = false
                        } else {
                            analyticTracker.stopTrackSecondLoading(LearningItemsListScreen::class.java.name)
                        }

                        // The callback runs after the data is submitted, and it jumps back to
                        // position 0 only when a filter result has set resetScroll.
                        itemAdapter.submitData(categories) {
                            if (resetScroll) {
                                list.scrollToPosition(0)
                                itemAdapter.resetScroll()
                                resetScroll = false
                            }
                        }
                    }
            }
            // The data request is made after the collector has been launched.
            viewModel.requestAnyData(arguments.moduleId)

            analyticTracker.startTrackFirstLoading(LearningItemsListScreen::class.java.name)
        }

        analyticTracker.sendModuleOpenEvent()
    }

    /**
     * Sends an open event only for learning_programs and trajectory items; items of other content
     * types are opened without one.
     */
    private fun onItemClick(item: LearningItemModel) {
        (arguments as? Arguments)?.let { arguments ->
            when (item.contentType) {
                "learning_programs" -> analyticTracker.sendProgramOpenEvent()
                "trajectory" -> analyticTracker.sendTrackOpenEvent()
            }
            viewModel.onItemClick(arguments.moduleId, item)
        }
    }

    /**
     * True only between opening the filter screen and the next call of request, which consumes it
     * and returns without loading; this applies to a pull-to-refresh as well as to a resume.
     */
    private var skipResume: Boolean = false

    override fun onResume() {
        super.onResume()
        request(false)
    }

    /**
     * Requests shared data, then the toolbar, then the content for the module; without Arguments
     * nothing is requested, but second-load timing still starts.
     */
    fun request(byUser: Boolean) {
        if (skipResume) {
            skipResume = false
            return
        }
        (arguments as? Arguments)?.let { arguments ->
            viewModel.requestSharedData()
            viewModel.requestToolbar(arguments.moduleId)
            viewModel.requestContent(arguments.moduleId, byUser)
        }
        analyticTracker.startTrackSecondLoading(LearningItemsListScreen::class.java.name)
    }

    /**
     * The snackbar follows the requested value, not any result from the view model: true shows the
     * added snackbar, false the removed one.
     */
    private fun onFavoriteClick(item: LearningItemModel, value: Boolean) {
        (arguments as? Arguments)?.let { arguments ->
            viewModel.onFavoriteClick(arguments.moduleId, item, value)
            if (value) {
                FavoriteAddedSnackBar.invoke(root)
            } else {
                FavoriteRemovedSnackBar.invoke(root)
            }
        }
    }

    private fun onMoreClick(category: CategoryModel) {
        (arguments as? Arguments)?.let { arguments ->
            viewModel.onMoreClick(arguments.moduleId, category)
        }
    }

    /**
     * Only a FilterResultArguments is handled: the list scrolls to the top on the next submission,
     * and a list copy of the returned controller's arguments becomes the new filter set.
     */
    override fun setResultArguments(resultArguments: ResultScreenArguments?) {
        super.setResultArguments(resultArguments)
        if (resultArguments is FilterResultArguments) {
            resetScroll = true
            viewModel.onFilterChanged(resultArguments.filterController.arguments.toList())
        }
    }

    /**
     * moduleId keys every view model request from this screen; without these arguments the screen
     * loads nothing and ignores tag, item, favorite, more and menu clicks.
     */
    class Arguments(val moduleId: Int) : ScreenArguments
}
