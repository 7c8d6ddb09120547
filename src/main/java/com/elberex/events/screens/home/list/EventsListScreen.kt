/*
 * Shows one tab of the events list in a RecyclerView. A ConcatAdapter stacks an optional calendar
 * button, a plans section with its own header and show-more/hide controls, and a main list with
 * its own header. onCreate builds the views and adapters, then launches coroutines that collect
 * view-model flows. Each new request state replaces the previous EventListStateCollector job, and
 * after every adapter commit a shared callback list updates the buttons, the collapse state and
 * the empty view. The toolbar adds debounced search and navigation to the filter screen. Filter
 * options are rebuilt per tab from event types, and the filter is compared with a saved copy on
 * each show to decide between reloading and scrolling to the top.
 */
package com.elberex.events.screens.home.list

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elberex.common.view.OneViewAdapter
import com.elberex.common_utils.notification.Message
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.addOnChangeListener
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexPagerScreen
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.FeatherDiViewModelFactory
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.hideKeyboard
import com.elberex.core.module.ModuleSettingsParser
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.providers.filter.data.RequiredFilter
import com.elberex.core.providers.filter.data.UnionFilter
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.toBoolean
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.view.ElberexToolbar
import com.elberex.events.EventModuleSettings
import com.elberex.events.EventsRouter
import com.elberex.events.R_2
import com.elberex.events.data.filter.EventStatusFilter
import com.elberex.events.data.filter.EventTypeFilter
import com.elberex.events.data.models.EventTab
import com.elberex.events.data.repository.EventModel
import com.elberex.events.data.repository.EventTypeModel
import com.elberex.events.deeplinks.EventCalendar
import com.elberex.events.services.EventsAnalyticService
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Acts as a page inside a pager. It receives toolbar setup through updateToolbar and page-visible
 * notifications through onPageShowed.
 */
internal class EventsListScreen : ElberexScreen(), ElberexPagerScreen.ToolbarListener, ElberexPagerScreen.PageChangeListener {

    /**
     * tab selects the empty-state layout, the header title, calendar availability and the filter
     * set. onOpenTabClick is called with Available from the empty view's to_events button.
     */
    internal class Arguments(
        val tab: EventTab,
        val onOpenTabClick: (EventTab) -> Unit
    ) : ScreenArguments

    /**
     * Built with FeatherDiViewModelFactory, the default factory used by viewModels().
     */
    private val viewModel: EventsListViewModel by viewModels()

    /**
     * Resolved from the application assembly on first use, then reused.
     */
    private val networkStateProvider by lazy {
        BaseApp.getApplication()
            .getAssembly()
            .getInstance(NetworkStateProvider::class.java)
    }

    private val configurationManager by lazy {
        BaseApp.getApplication()
            .getAssembly()
            .getInstance(ConfigurationManager::class.java)
    }

    private val analyticTracker by lazy {
        BaseApp.getApplication()
            .getAssembly()
            .getInstance(EventsAnalyticService::class.java)
    }

    /**
     * Read by updateToolbar when the menu is built. Only a non-null value expands the search item
     * and fills in the query.
     */
    internal var searchQuery: String? = null

    private var searchMenuItem: MenuItem? = null

    private var filterMenuItem: MenuItem? = null

    /**
     * Shared with the filter screen through BaseRouter.toFilterScreen. Its options are rebuilt by
     * updateFilterOptions, and its current arguments are compared on every show.
     */
    internal val filter = FilterController<UnionFilter>()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R_2.layout.screen_events, container, false)

    @Suppress("LongMethod")
    override fun onCreate() {
        super.onCreate()
        // Without Arguments of this type the screen stays inflated but gets no adapters, listeners
        // or requests.
        val arguments = arguments as? Arguments ?: return
        val timeHandler = BaseApp.getApplication().getAssembly().getInstance(ElberexTimeHandler::class.java)
        val emptyView = root.findViewById<EmptyFrameView>(R_2.id.empty_view).apply {
            setOnClickListener {
                when {
                    // Clear empties both the filter controller and the view-model filter, so they
                    // stay in sync.
                    it.id == R_2.id.clear -> {
                        filter.setArguments(emptyList())
                        viewModel.onFilterChange(emptyList())
                    }

                    it.id == R_2.id.to_events -> {
                        arguments.onOpenTabClick.invoke(EventTab.Available)
                    }
                }
            }
        }
        when (arguments.tab) {
            EventTab.Assigned -> {
                emptyView.setStateView(EmptyFrameView.State.List, R_2.layout.frame_events_empty_assigned_list)
            }

            EventTab.Available -> {
                emptyView.setStateView(EmptyFrameView.State.List, R_2.layout.frame_events_empty_available_list)
            }

            EventTab.Completed -> {
                emptyView.setStateView(EmptyFrameView.State.List, R_2.layout.frame_events_empty_list)
            }
        }.let {}
        val list = root.findViewById<RecyclerView>(R_2.id.list)
        list.layoutManager = LinearLayoutManager(context)

        val topAdapter = OneViewAdapter()
        val recommendedHeaderAdapter = OneViewAdapter()

        // Both click paths open details. The favorite and join callbacks route through the
        // screen's analytics helpers.
        val recommendedAdapter = EventListAdapter(
            3,
            timeHandler,
            {
                onItemClick(it)
            },
            { event, isFavorite ->
                onFavoriteClick(isFavorite, event)
            },
            {
                onJoinClick(it)
            },
            {
                onItemClick(it)
            },
        )

        val centerAdapter = OneViewAdapter()
        val allHeaderAdapter = OneViewAdapter()

        val allEventAdapter = EventListAdapter(
            0,
            timeHandler,
            { event ->
                onItemClick(event)
            },
            { event, isFavorite ->
                onFavoriteClick(isFavorite, event)
            },
            {
                onJoinClick(it)
            },
            {
                onItemClick(it)
            },
        )

        val swipeLayout = root.findViewById<SwipeRefreshLayout>(R_2.id.swipe_layout)
        // The refresh spinner is cleared when the next request state arrives from
        // getEventsRequestFlow.
        swipeLayout.setOnRefreshListener { viewModel.request() }
        emptyView.setState(EmptyFrameView.State.Loading)
        // Holds Loading until the first request state arrives and switches it to List. The commit
        // callback reapplies it, so the empty view shows a loader until data starts flowing.
        var lastState = emptyView.state

        // Run in insertion order after every commit of either list adapter.
        val onAdapterCommit = mutableListOf<() -> Unit>()

        // Flips between the collapsed and expanded plans section and restarts paging, so the next
        // commit redraws the buttons for the new mode.
        fun invalidateRecommendedHeader() {
            recommendedAdapter.isCollapsed = !recommendedAdapter.isCollapsed
            recommendedAdapter.resetPage()
        }
        // The calendar button exists only on the Assigned tab. The module's default settings go
        // through a JSON round trip with Gson to become EventModuleSettings. A missing
        // configuration leaves the settings null.
        val isCalendarAvailable = if (arguments.tab is EventTab.Assigned) {
            val moduleConfiguration = configurationManager.getModuleConfiguration(module.id)
            val settings = moduleConfiguration?.let {
                val settingsParser = BaseApp.getApplication().getAssembly().getInstance(ModuleSettingsParser::class.java)
                settingsParser.gson.fromJson(
                    settingsParser.gson.toJson(it.defaultSettings),
                    EventModuleSettings::class.java
                )
            }
            settings?.isCalendarAvailable.toBoolean()
        } else {
            false
        }

        val inflater = LayoutInflater.from(context)
        val calendarView = inflater.inflate(R_2.layout.item_calendar_btn, list, false)
        calendarView.findViewById<View>(R_2.id.calendar_btn).setOnClickListener {
            if (networkStateProvider.isConnected()) {
                analyticTracker.sendCalendarClick()
                navigate(
                    EventsRouter.toEventCalendarScreen(
                        EventCalendar.Day,
                        (System.currentTimeMillis() / 1000).toInt()
                    )
                )
            } else {
                showMessage(Message.Resource(R_2.string.tasks_no_internet_connection_text))
            }
        }

        val plansBtnView = inflater.inflate(R_2.layout.item_plans_page_btn, list, false)
        val showMoreButton = plansBtnView.findViewById<ElberexButtonView>(R_2.id.show_more)
            .apply {
                this.setOnClickListener {
                    if (networkStateProvider.isConnected()) {
                        // Disabled until the next commit re-enables it, so repeated taps cannot
                        // queue several page loads.
                        isEnabled = false
                        recommendedAdapter.loadNextPage()
                    } else {
                        showMessage(CommonMessage.NoNetworkError())
                    }
                }
            }

        val hideButton = plansBtnView.findViewById<ElberexButtonView>(R_2.id.hide)
            .apply {
                this.setOnClickListener {
                    invalidateRecommendedHeader()
                }
            }

        // Collapsed: both buttons are hidden. Expanded: hide is always shown, and show more
        // appears only while more pages remain.
        onAdapterCommit.add {
            showMoreButton.isEnabled = true
            if (recommendedAdapter.isCollapsed) {
                showMoreButton.isVisible = false
                hideButton.isVisible = false
            } else {
                hideButton.isVisible = true
                if (recommendedAdapter.isLastPage) {
                    showMoreButton.isVisible = false
                } else {
                    showMoreButton.isVisible = true
                }
            }
        }

        val recommendedHeaderView = inflater.inflate(R_2.layout.item_events_group, list, false)
        recommendedHeaderView.findViewById<TextView>(R_2.id.title).text =
            context.getText(R_2.string.events_plans_section_name_text)

        val recommendedCollapseButton = recommendedHeaderView.findViewById<TextView>(R_2.id.collapse_btn)

        // Collapsed with more items: the collapse button reads show all and the center slot is
        // empty. Expanded: the button is hidden and plansBtnView fills the center slot below the
        // plans list. Without more items, only the collapse button is hidden.
        onAdapterCommit.add {
            when {
                recommendedAdapter.hasMoreItems() -> {
                    if (recommendedAdapter.isCollapsed) {
                        recommendedCollapseButton.text = context.getText(R_2.string.common_show_all_text)
                        recommendedCollapseButton.isVisible = true
                        centerAdapter.setView(null)
                    } else {
                        recommendedCollapseButton.text = context.getText(R_2.string.common_roll_up_button)
                        recommendedCollapseButton.isVisible = false
                        centerAdapter.setView(plansBtnView)
                    }
                }

                else -> {
                    recommendedCollapseButton.isVisible = false
                }
            }
        }

        recommendedCollapseButton.setOnClickListener {
            invalidateRecommendedHeader()
        }

        val headerView = inflater.inflate(R_2.layout.item_events_group, list, false)
        val headerTitle = headerView.findViewById<TextView>(R_2.id.title)
        val headerAllEventsCollapseButton = headerView.findViewById<TextView>(R_2.id.collapse_btn)

        headerTitle.isVisible = true
        when (arguments.tab) {
            is EventTab.Assigned -> {
                headerTitle.setText(R_2.string.events_participating_section_name_text)
            }

            is EventTab.Available -> {
                headerTitle.setText(R_2.string.events_all_events_subsection_title)
            }

            is EventTab.Completed -> {
                headerTitle.isVisible = false
            }
        }.let {}
        headerAllEventsCollapseButton.isVisible = false

        // The order of the adapters is the visual order from top to bottom.
        val concatAdapter = ConcatAdapter(
            topAdapter,
            recommendedHeaderAdapter,
            recommendedAdapter,
            centerAdapter,
            allHeaderAdapter,
            allEventAdapter,
        )

        list.adapter = concatAdapter


        // A positive count shows the main header. The calendar view is attached only when the top
        // slot is empty, so it is not re-set on every change. When the calendar is unavailable the
        // slot is cleared. A zero count removes only the header.
        allEventAdapter.addOnChangeListener { eventAdapterLoadStateFlagsCount ->
            if (eventAdapterLoadStateFlagsCount > 0) {
                if (isCalendarAvailable) {
                    if (topAdapter.itemCount == 0) {
                        topAdapter.setView(calendarView)
                    }
                } else {
                    topAdapter.setView(null)
                }

                allHeaderAdapter.setView(headerView)
            } else {
                allHeaderAdapter.setView(null)
            }
        }

        // The plans header appears only while the plans adapter reports a positive count.
        recommendedAdapter.addOnChangeListener { recommendedAdapterLoadStateFlagsCount ->
            if (recommendedAdapterLoadStateFlagsCount > 0) {
                recommendedHeaderAdapter.setView(recommendedHeaderView)
            } else {
                recommendedHeaderAdapter.setView(null)
            }
        }

        // Runs each time the pager shows this page. It reloads the current page of both lists.
        onPageShowedListener = {
            recommendedAdapter.reloadCurrentPage()
            allEventAdapter.reloadCurrentPage()
        }

        // Decides visibility from the combined item count. For example, 0 plans plus 0 events
        // shows the empty view in lastState and hides the list, while 2 plus 0 shows the list.
        onAdapterCommit.add {
            emptyView.setState(lastState)
            val size = allEventAdapter.itemCount + recommendedAdapter.itemCount
            if (size > 0) {
                emptyView.isVisible = false
                list.isVisible = true
            } else {
                list.isVisible = false
                emptyView.isVisible = true
            }
        }

        lifeCycleScope.launch {
            viewModel.eventTypesFlow.collect(EventTypesCollector(this@EventsListScreen))
        }

        lifeCycleScope.launch {
            // Only the latest request state feeds the adapters
            var combineJob: Job? = null
            viewModel.getEventsRequestFlow(arguments.tab).collect { state ->
                swipeLayout.isRefreshing = false
                lastState = EmptyFrameView.State.List
                // The previous collector is cancelled first, so flows from an older request state
                // stop submitting to the shared adapters.
                combineJob?.cancel()
                combineJob = lifeCycleScope.launch {
                    EventListStateCollector(
                        state = state,
                        plansAdapter = recommendedAdapter,
                        eventAdapter = allEventAdapter,
                        onAdapterCommitListeners = onAdapterCommit,
                    ).collect()
                }
            }
        }

        lifeCycleScope.launch {
            viewModel.favoriteUpdateFlow.collect(FavoriteUpdateCollector(recommendedAdapter, allEventAdapter, this@EventsListScreen))
        }

        lifeCycleScope.launch {
            viewModel.reloadPageFlow.collect(ReloadPageCollector(recommendedAdapter, allEventAdapter))
        }

        lifeCycleScope.launch {
            viewModel.filterFLow.collect(FilterQueryCollector(this@EventsListScreen))
        }

        // Issued after every collector is launched, so the first result is not missed.
        viewModel.request()

        addLifecycleListener(
            object : Screen.LifecycleListener {
                // Snapshot of the filter taken when the screen is hidden, used on the next show to
                // detect changes made elsewhere.
                private var lastFilter: List<FilterOption> = emptyList()
                override fun onShowed() {
                    super.onShowed()

                    val currentFilter = filter.getArguments().toList()
                    when {
                        // Comparison by size and containment ignores order. For example, [A, B]
                        // against [B, A] counts as unchanged and takes the else branch, which
                        // scrolls to the top and resets both lists. [A, A] against a saved [A, B]
                        // also counts as unchanged.
                        currentFilter.size != lastFilter.size || !lastFilter.containsAll(currentFilter) -> {
                            lastFilter = currentFilter
                            viewModel.onFilterChange(currentFilter)
                        }

                        else -> {
                            list.scrollToPosition(0)
                            recommendedAdapter.resetPage()
                            allEventAdapter.resetPage()
                        }
                    }
                }

                override fun onHided() {
                    super.onHided()
                    lastFilter = filter.getArguments().toList()
                }
            },
        )
    }

    /**
     * Analytics fire only when an event is being favorited. The view model is told in both cases.
     */
    private fun onFavoriteClick(value: Boolean, item: EventModel) {
        if (value) {
            analyticTracker.sendAddToFavoriteEvent()
        }
        viewModel.onFavoriteClick(item, value)
    }

    private fun onJoinClick(it: EventModel) {
        analyticTracker.sendParticipateClickEvent()
        viewModel.onJoinClick(module.id, it)
    }

    private fun onItemClick(it: EventModel) {
        // While offline, only events flagged hasOffline can be opened.
        if (!networkStateProvider.isConnected() && it.hasOffline.not()) {
            showMessage(CommonMessage.NoNetworkError())
        } else {
            hideKeyboard(root)
            navigate(EventsRouter.toEventDetailsScreen(it.id))
        }
    }

    private fun invalidateSearchState(searchQuery: String?) {
        // Does nothing until the toolbar has created the search item.
        if (searchQuery != null && searchMenuItem != null) {
            searchMenuItem?.apply {
                // Expanding fires onMenuItemActionExpand. The query is then set without
                // submitting.
                expandActionView()
                (actionView as? SearchView)?.setQuery(searchQuery, false)
            }
        }
    }

    /**
     * Replaced in onCreate. It stays a no-op if onCreate returned early.
     */
    private var onPageShowedListener: () -> Unit = {}

    override fun onPageShowed() {
        onPageShowedListener.invoke()
    }

    override fun updateToolbar(toolbar: ElberexToolbar) {
        // The menu items are stored so invalidateSearchState and invalidateFilterState can reach
        // them later.
        toolbar.inflateMenu(R_2.menu.menu_search_filter)
        filterMenuItem = toolbar.menu.findItem(R_2.id.filter)
        searchMenuItem = toolbar.menu.findItem(R_2.id.action_search)
        val searchView = searchMenuItem?.actionView as? CustomSearchView ?: return
        invalidateSearchState(searchQuery)
        // Sends the query only while search is expanded. A delayed run after collapse sends
        // nothing, and collapse also removes pending callbacks.
        val searchQueryRunnable = Runnable {
            if (searchMenuItem?.isActionViewExpanded == true) {
                viewModel.onQueryChange(searchView.query.toString())
            }
        }
        searchMenuItem?.setOnActionExpandListener(
            object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    // Returning false while offline keeps the search view collapsed.
                    return if (networkStateProvider.isConnected()) {
                        viewModel.onQueryChange(searchView.query.toString())
                        analyticTracker.sendSearchClickEvent()
                        true
                    } else {
                        showMessage(CommonMessage.NoNetworkError())
                        return false
                    }
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    searchView.removeCallbacks(searchQueryRunnable)
                    // Collapsing resets the search with a null query rather than an empty one.
                    viewModel.onQueryChange(null)
                    return true
                }
            },
        )

        searchView.setOnQueryTextListener(SearchQueryListener(searchView, searchQueryRunnable))

        filterMenuItem?.actionView?.setOnClickListener {
            if (networkStateProvider.isConnected()) {
                hideKeyboard(root)
                navigate(BaseRouter.toFilterScreen(filter))
            } else {
                showMessage(CommonMessage.NoNetworkError())
            }

            // Sent on every tap, whether or not the filter screen opens.
            analyticTracker.sendFiltersClick()
        }

        invalidateFilterState(filter)
    }

    /**
     * The is_new badge is visible exactly when the controller has filters. It is a no-op before
     * the toolbar is set up.
     */
    internal fun invalidateFilterState(filter: FilterController<UnionFilter>) {
        filterMenuItem?.actionView
            ?.findViewById<View>(R_2.id.is_new)
            ?.apply {
                if (filter.hasFilters()) {
                    this.isVisible = true
                } else {
                    this.isVisible = false
                }
            }
    }

    private class SearchQueryListener(
        private val searchView: CustomSearchView,
        private val searchQueryRunnable: Runnable
    ) : SearchView.OnQueryTextListener {
        /**
         * Consumes submit without sending anything. Queries reach the view model only through the
         * debounced runnable or on expand.
         */
        override fun onQueryTextSubmit(query: String?): Boolean {
            return true
        }

        /**
         * Debounces typing: each change cancels the pending runnable and reposts it 800 ms out.
         * Typing three characters within 800 ms therefore sends one query, 800 ms after the last
         * one.
         */
        override fun onQueryTextChange(newText: String?): Boolean {
            searchView.removeCallbacks(searchQueryRunnable)
            searchView.postDelayed(searchQueryRunnable, 800)
            return true
        }
    }

    internal fun updateFilterOptions(types: List<EventTypeModel>) {
        val arguments = arguments as? Arguments ?: return
        // Rebuilds from scratch. Every tab gets RequiredFilter and EventTypeFilter. Assigned and
        // Completed also get an EventStatusFilter, with different flags and status lists.
        filter.clearFilters()
        // Each event type becomes a filter option keyed by its id and labeled by its name. An
        // empty list gives a type filter with no options.
        val eventTypes = types.map {
            EventTypeFilter.Type(it.id, it.name)
        }
        when (arguments.tab) {
            is EventTab.Assigned -> {
                filter.addFilter(RequiredFilter(context))
                filter.addFilter(
                    EventStatusFilter(
                        context,
                        false,
                        listOf(
                            EventStatusFilter.Status.Participating,
                            EventStatusFilter.Status.Requested,
                        ),
                    ),
                )
                filter.addFilter(EventTypeFilter(context, eventTypes))
            }

            is EventTab.Available -> {
                filter.addFilter(RequiredFilter(context))
                filter.addFilter(EventTypeFilter(context, eventTypes))
            }

            is EventTab.Completed -> {
                filter.addFilter(RequiredFilter(context))
                filter.addFilter(
                    EventStatusFilter(
                        context,
                        true,
                        listOf(
                            EventStatusFilter.Status.Participated,
                            EventStatusFilter.Status.Missed,
                            EventStatusFilter.Status.Rejected,
                            EventStatusFilter.Status.WaitConfirm,
                        ),
                    ),
                )
                filter.addFilter(EventTypeFilter(context, eventTypes))
            }
        }.let {}
    }
}
