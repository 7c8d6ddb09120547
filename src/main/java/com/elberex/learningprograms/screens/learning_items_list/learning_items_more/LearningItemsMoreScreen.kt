/*
 * Shows the learning items of one module and category as a list headed by tag chips, with a filter
 * menu, pull-to-refresh and an empty-state view. onCreate wires the views and collects three
 * view-model flows: tags go into tagsAdapter, filters into the FilterController and toolbar icon,
 * and the first category's items into the paged itemsAdapter. Filter edits come back through
 * setResultArguments and reach the view model, which re-emits them on filtersFlow. The skipResume
 * flag, set when the filter screen opens, makes the next request() return without requesting
 * anything. Without Arguments no items are collected or requested.
 */
package com.elberex.learningprograms.screens.learning_items_list.learning_items_more

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.dp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.providers.filter.data.ContentTypeFilter
import com.elberex.core.providers.filter.data.DeadlineFilter
import com.elberex.core.providers.filter.data.RequiredFilter
import com.elberex.core.providers.filter.data.SortFilter
import com.elberex.core.providers.filter.data.StatusFilter
import com.elberex.core.providers.filter.data.UnionFilter
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.filter.FilterResultArguments
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.utils.ViewUtils
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.adapters.tags.TagGroupAdapter
import com.elberex.core.view.adapters.tags.withTagMore
import com.elberex.core.view.decorators.FlexCenterItemDecorator
import com.elberex.learning_programs.R_2
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.screens.learning_items_list.LearningItemsListViewModel
import com.elberex.learningprograms.screens.learning_items_list.model.TagUiModel
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.ScreenArguments
import com.google.android.flexbox.FlexboxLayoutManager
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class LearningItemsMoreScreen : ElberexScreen() {

    /**
     * moduleId is used for content requests and item clicks; categoryId only selects which items
     * flow to collect.
     */
    class Arguments(val moduleId: Int, val categoryId: Int) : ScreenArguments

    /**
     * Consumed by whichever request() runs first, whether it comes from onResume or a user
     * refresh.
     */
    private var skipResume = false

    /**
     * Адаптер тегов
     */
    internal val tagsAdapter: TagGroupAdapter by lazy {
        // A tag click only reaches the view model when the item carries an ItemComponent whose
        // value is a TagUiModel; other items are ignored.
        TagGroupAdapter(
            withTagMore(router as BaseRouter),
            OnComponentClickListener { item, _ ->
                ((item.data[ItemComponent::class.java] as? ItemComponent)?.value as? TagUiModel)?.let { viewModel.onTagClick(it.tag) }
            }
        )
    }

    private val timeHandler: ElberexTimeHandler by lazy {
        BaseApp.application.getAssembly().getInstance(ElberexTimeHandler::class.java)
    }

    /**
     * The itemsAdapter initializer below reads this and timeHandler while the object is being
     * built, so both delegates must stay declared above it; moved below, they would still be
     * uninitialized at that point.
     */
    private val isTablet: Boolean by lazy {
        BaseApp.application.getAssembly()
            .getNamedInstance(Boolean::class.java, IsTablet::class.java)
    }

    /**
     * Адаптер для контента
     */
    internal val itemsAdapter = LearningItemsMoreAdapter(isTablet, timeHandler) {
        (arguments as? Arguments)?.let { arguments ->
            viewModel.onItemClick(arguments.moduleId, it)
        }
    }

    internal val viewModel by viewModels<LearningItemsListViewModel>()

    /**
     * Holds the filter definitions added in onCreate; its arguments are overwritten from
     * filtersFlow, and the controller is passed to the filter screen.
     */
    internal val filter = FilterController<UnionFilter>()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R_2.layout.screen_trajectory_list, container, false)
    }

    override fun onCreate() {
        super.onCreate()

        filter.addFilter(RequiredFilter(context))
        // Content-type filtering is limited to these two type keys.
        filter.addFilter(ContentTypeFilter(context, listOf("learning_programs", "trajectory")))
        filter.addFilter(StatusFilter(context))
        filter.addFilter(DeadlineFilter(context))
        filter.addFilter(SortFilter(context))

        val toolbar: ElberexToolbar = root.findViewById(R_2.id.toolbar)
        toolbar.setNavigationOnClickListener {
            navigate(Navigation.Back())
        }
        toolbar.inflateMenu(R_2.menu.menu_lp_more)

        val filterItem = toolbar.menu.findItem(R_2.id.program_filter)
        val filterView = View.inflate(context, R_2.layout.item_filter_badge, null)
        // The badge layout is rendered into an image once here and reused whenever any filter is
        // active.
        val filterIcon = ViewUtils.convertLayoutToImage(context, filterView)

        toolbar.setOnMenuItemClickListener {
            val id = it.itemId
            if (id == R_2.id.program_filter) {
                navigate(LearningProgramsRouter.toLearningItemsFilterScreen(filter))
                // Marks the resume that follows the filter screen as one to skip, since the chosen
                // filters arrive through setResultArguments instead.
                skipResume = true
            }
            true
        }

        val list: RecyclerView = root.findViewById(R_2.id.list)

        val empty: EmptyFrameView = root.findViewById(R_2.id.empty)
        empty.setOnClickListener {
            // Reacts only when the clicked view's id is clear, resetting the filters to an empty
            // list.
            if (it.getId() == R_2.id.clear) {
                viewModel.onFilterChanged(emptyList())
            }
        }
        val refresh: SwipyRefreshLayout = root.findViewById(R_2.id.refresh)
        refresh.setOnRefreshListener {
            // A pull-to-refresh counts as a user request.
            request(true)
        }

        list.adapter = createAdapter()
        list.layoutManager = createLayoutManager()
        if (list.layoutManager is FlexboxLayoutManager) {
            // On tablets each flex slot is 16 dp plus the card width; at 2x density with a 300 px
            // card that gives 32 + 300 = 332 px.
            val spacing: Int = dp(context, 16)
            val rightSpacing: Int = dp(context, 0)
            list.addItemDecoration(
                FlexCenterItemDecorator(
                    spacing + context.resources.getDimensionPixelSize(R_2.dimen.card_ds_width),
                    rightSpacing
                ) {
                    // Positions whose adapter item id is 0 are not decorated.
                    list.adapter?.getItemId(it) != 0L
                }
            )
        }
        // Stays in the loading state until the first page update replaces it.
        empty.setState(EmptyFrameView.State.Loading)
        // Every page update stops the refresh spinner and shows the empty view only for an empty
        // list; it also chooses the Filter empty state when filters are active and the List state
        // otherwise.
        itemsAdapter.addOnPagesUpdatedListener { _, newList ->
            refresh.isRefreshing = false
            empty.visibility = if (newList.isEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            empty.setState(if (filter.hasFilters()) {
                EmptyFrameView.State.Filter
            } else {
                EmptyFrameView.State.List
            })
        }

        lifeCycleScope.launch {
            viewModel.tagsFlow.collect {
                tagsAdapter.setItems(it.map { model ->
                    ComponentData {
                        +IdComponent(model.tag.id)
                        +TitleComponent(model.tag.name)
                        +ItemComponent(model)

                        // A null selected flag counts as unselected.
                        if (model.selected == true) {
                            +IsSelectedComponent
                        }
                    }
                })
            }
        }

        lifeCycleScope.launch {
            viewModel.filtersFlow.collect {
                // A null emission or a null filter list both mean no filters.
                val filterData = it?.filter ?: emptyList()
                filter.setArguments(filterData)
                if (it?.filter?.isNotEmpty() == true) {
                    filterItem.icon = filterIcon
                } else {
                    filterItem.setIcon(R_2.drawable.ic_filter)
                }
            }
        }

        (arguments as? Arguments)?.let { arguments ->
            lifeCycleScope.launch {
                // Only the first category is used: it supplies the toolbar title and the paging
                // data, and with no category the title is null and an empty snapshot is submitted.
                viewModel.getItemsFlow(arguments.moduleId, arguments.categoryId)
                    .map { categories ->
                        // Заголовок тулбара берётся из категории
                        val category = categories.firstOrNull()
                        toolbar.title = category?.name
                        category?.snapshot.orEmpty()
                    }.collect {
                        itemsAdapter.submitData(it)
                    }
            }
            // Called after the collector is launched.
            viewModel.requestAnyData(arguments.moduleId)
        }
    }

    override fun setResultArguments(resultArguments: ResultScreenArguments?) {
        super.setResultArguments(resultArguments)

        if (resultArguments is FilterResultArguments) {
            // The new filters are only forwarded here; the controller and icon change when
            // filtersFlow re-emits.
            viewModel.onFilterChanged(resultArguments.filterController.getArguments().toList())
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume reloads content as a non-user request unless skipResume is set.
        request(false)
    }

    fun request(byUser: Boolean) {
        if (skipResume) {
            // Clearing the flag makes exactly one call skip.
            skipResume = false
            return
        }
        (arguments as? Arguments)?.let { arguments ->
            viewModel.requestSharedData()
            // Shared data is requested before the module's content, passing along whether the user
            // asked.
            viewModel.requestContent(arguments.moduleId, byUser)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only tablets rebuild the list, because only they use the flexbox layout.
        if (isTablet) {
            val list: RecyclerView = root.findViewById(R_2.id.list)
            list.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself, so the rebuild runs once, on the first
                        // layout after the change.
                        list.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // A fresh layout manager and adapter make the list re-lay out its items in
                        // the new configuration; the same adapter instances are reused, so their
                        // loaded data is kept.
                        list.layoutManager = createLayoutManager()
                        list.adapter = createAdapter()
                    }
                }
            )
        }
    }

    internal fun createAdapter(): ConcatAdapter {
        // Tags come first, so the chips appear above the items.
        return ConcatAdapter(
            ConcatAdapter.Config.Builder().build(),
            tagsAdapter,
            itemsAdapter
        )
    }

    internal fun createLayoutManager(): RecyclerView.LayoutManager {
        // Tablets get a wrapping flexbox grid; phones get a single vertical list.
        return if (isTablet) {
            FlexboxLayoutManager(context)
        } else {
            LinearLayoutManager(context)
        }
    }
}
