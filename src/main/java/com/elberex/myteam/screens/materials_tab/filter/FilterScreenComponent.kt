/*
 * Sets up the filter controls for one team-materials list and keeps the chosen filters in step
 * with the view model. Arguments set before creation fix a module type, and the module type picks
 * which filters and source items go into the FilterController in onCreate. When shown, the
 * component requests saved filter data under a name built from the module type and content types.
 * Results from the filter screen or the clear action are converted and saved under that same name.
 * Collecting flow copies each loaded FilterModel back into the controller's arguments.
 */
package com.elberex.myteam.screens.materials_tab.filter

import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ContentTypeConverter
import com.elberex.core.experemental.screens.AndroidScreen
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.providers.filter.data.ContentTypeFilter
import com.elberex.core.providers.filter.data.DaysIntervalFilter
import com.elberex.core.providers.filter.data.DeadlineFilter
import com.elberex.core.providers.filter.data.RequiredFilter
import com.elberex.core.providers.filter.data.SelectFilter
import com.elberex.core.providers.filter.data.SortFilter
import com.elberex.core.providers.filter.data.UnionFilter
import com.elberex.core.screens.filter.FilterResultArguments
import com.elberex.core.services.analytics.MyTeamAnalyticService
import com.elberex.core.view.ElberexToolbar
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.R
import com.elberex.myteam.data.FilterOptionsConverter
import com.elberex.myteam.data.models.FilterModel
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.data.models.filter.FakeFilterItem
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

abstract class FilterScreenComponent(
    val screen: ElberexScreen
) : Screen.LifecycleListener {

    companion object {
        /**
         * Source items given to the controller for each module type; programs use two items, the
         * others one.
         */
        val programFilterItems = listOf(FakeFilterItem("learning_programs"), FakeFilterItem("trajectory"))
        val testFilterItems = listOf(FakeFilterItem("tests"))
        val interviewsFilterItems = listOf(FakeFilterItem("interviews"))
        val eventsFilterItems = listOf(FakeFilterItem("events"))
        val tasksFilterItems = listOf(FakeFilterItem("task"))
    }

    class Arguments(
        val moduleId: Int,
        val parentId: ParentId,
        val contentTypes: List<String>,
        val usersOnly: Boolean
    ) : ScreenArguments

    class Builder {
        /**
         * When unset, or when it returns null, incoming arguments pass through unchanged.
         */
        internal var argumentMapper: ((ScreenArguments) -> Arguments?)? = null

        fun arguments(mapper: (ScreenArguments) -> Arguments?): Builder {
            argumentMapper = mapper
            return this
        }

        fun build(screen: ElberexScreen): FilterScreenComponent {
            val component = object : FilterScreenComponent(screen) {
                // Maps incoming screen arguments through the configured mapper
                override fun setArguments(arguments: ScreenArguments?) {
                    // A mapper result of null falls back to the original arguments, so
                    // setArguments below still accepts an Arguments instance given directly.
                    super.setArguments(arguments?.let { argumentMapper?.invoke(it) } ?: arguments)
                }
            }
            // Registration lets the screen drive onCreate, onShowed and setResultArguments on this
            // component.
            screen.addLifecycleListener(component)

            return component
        }
    }

    private var moduleId: Int? = null
    private var moduleType: String? = null
    private var parentId: ParentId? = null
    private var usersOnly: Boolean = false

    private val filter = FilterController<UnionFilter>()

    /**
     * The screen must be an AndroidScreen, otherwise the cast throws when the view model is first
     * used.
     */
    private val viewModel: FilterViewModel by (screen as AndroidScreen).viewModels()

    /**
     * The lambda uses filterConverter, which is initialised further down; this works because
     * onEach only runs once the flow is collected, after construction has finished.
     */
    val flow: Flow<FilterModel> = viewModel.filterFlow.onEach {
        filter.arguments = filterConverter.getFilterOptions(it)
    }

    private val filterConverter = FilterOptionsConverter()
    /**
     * Looked up lazily, so the service is resolved on the first filter click only.
     */
    private val tracker: MyTeamAnalyticService by lazy {
        BaseApp.getApplication().assembly.getInstance(MyTeamAnalyticService::class.java)
    }

    private val contentTypeConverter = ContentTypeConverter()

    override fun setArguments(arguments: ScreenArguments?) {
        super.setArguments(arguments)

        (arguments as? Arguments)?.let {
            moduleId = it.moduleId
            parentId = it.parentId
            // The module type is derived here, so these arguments must arrive before onCreate.
            moduleType = getModuleTypeByContentTypes(it.contentTypes)
            contentTypes = it.contentTypes
            usersOnly = it.usersOnly
        }
    }

    private var contentTypes: List<String> = emptyList()

    /**
     * toSet keeps insertion order, so the result is the module type of the first content type in
     * the list; an empty list gives null.
     */
    private fun getModuleTypeByContentTypes(contentTypes: List<String>) =
        contentTypes.map { contentTypeConverter.toModuleType(it) }.toSet().firstOrNull()

    override fun onCreate() {
        super.onCreate()

        val context = screen.view.context

        // Fails when no Arguments were set or contentTypes was empty; any other module type falls
        // through the when below with no filters added.
        val moduleType = this.moduleType ?: throw IllegalStateException("contentType is required")
        when (moduleType) {
            "learning_items" -> {
                filter.addFilter(RequiredFilter(context))
                filter.addFilter(
                    ContentTypeFilter(context, listOf("learning_programs", "trajectory"))
                )
                filter.addFilter(
                    SortFilter(context, listOf(3, 1, 2))
                )
                filter.addFilter(DeadlineFilter(context))

                filter.setSourceItems(programFilterItems)
            }
            "tasks" -> {
                filter.addFilter(DaysIntervalFilter(context))

                // The lambda suspends until a selection screen reports the chosen ids, which
                // become the filter's new selection.
                filter.addFilter(
                    SelectFilter(
                        context,
                        categories = if (usersOnly) listOf("categories") else emptyList()
                    ) { type, selectedIds ->
                        val moduleId = moduleId
                        // Local copies allow the null check to smart-cast the mutable properties.
                        val parentId = parentId

                        // Without module or parent ids there is nothing to select against, so no
                        // screen is opened and the selection becomes empty.
                        if (moduleId == null || parentId == null) {
                            emptyList()
                        } else {
                            // Completed by the selection screen's callback
                            val deferred = CompletableDeferred<List<Int>>()
                            when (type) {
                                "categories" -> screen.navigate(
                                    MyTeamAndroidRouter.toFilterSelectCategoryScreen(
                                        moduleId,
                                        parentId,
                                        selectedIds
                                    ) { deferred.complete(it) }
                                )
                                "users" -> screen.navigate(
                                    MyTeamAndroidRouter.toFilterSelectUserScreen(
                                        moduleId,
                                        parentId,
                                        moduleType,
                                        selectedIds
                                    ) { deferred.complete(it) }
                                )
                                else -> deferred.completeExceptionally(IllegalStateException("unknown filter type $type"))
                            }
                            // Suspends until the selection callback completes the deferred; for an
                            // unknown type, await rethrows the IllegalStateException.
                            deferred.await()
                        }
                    }
                )

                filter.setSourceItems(tasksFilterItems)
            }
            "events" -> {
                filter.addFilter(RequiredFilter(context))

                filter.addFilter(
                    SortFilter(context, listOf(1, 2))
                )

                filter.setSourceItems(eventsFilterItems)
            }
            "evaluations" -> {
                // When both content types are present, tests win; when neither is present, no
                // filter or source items are added.
                if (contentTypes.contains("tests")) {
                    filter.addFilter(SortFilter(context, listOf(1, 2)))
                    filter.setSourceItems(testFilterItems)
                } else if (contentTypes.contains("interviews")) {
                    filter.addFilter(SortFilter(context, listOf(1, 2)))
                    filter.setSourceItems(interviewsFilterItems)
                }
            }
        }

        val toolbar = screen.root.findViewById<ElberexToolbar>(R.id.toolbar)
        // Saves an empty filter list when the clicked view's id is R.id.clear.
        screen.root.findViewById<EmptyFrameView>(R.id.empty_view).setOnClickListener { button ->
            when (button.id) {
                R.id.clear -> setFilters(emptyList())
            }
        }
        // Safe calls leave the click unhandled when the toolbar has no filter item or the item has
        // no action view.
        toolbar.menu.findItem(R.id.filter)?.actionView?.setOnClickListener { onFilterClick() }
    }

    override fun onShowed() {
        super.onShowed()

        // Runs on every show, so returning from the filter screen reloads the saved filter.
        viewModel.request(getFilterName(moduleType, contentTypes))
    }

    /**
     * For example, "evaluations" with ["interviews", "tests"] yields "team_materials_interviews",
     * since only the first content type is checked; a null or unmatched type yields
     * "team_materials".
     */
    private fun getFilterName(moduleType: String?, contentTypes: List<String>): String =
        moduleType?.let {
            when (it) {
                "learning_items" -> "team_materials_learning_materials"
                "tasks" -> "team_materials_tasks"
                "events" -> "team_materials_events"
                "evaluations" -> when (contentTypes.firstOrNull()) {
                    "tests" -> "team_materials_tests"
                    "interviews" -> "team_materials_interviews"
                    else -> null
                }
                else -> null
            }
        } ?: "team_materials"

    private fun onFilterClick() {
        // Without a module type, the click is ignored and nothing is tracked.
        moduleType?.let {
            tracker.sendFilterClick(it)
            // The screen receives this component's controller, whose filters and arguments it
            // works on.
            screen.navigate(
                MyTeamAndroidRouter.toFilterScreen(filter)
            )
        }
    }

    private fun setFilters(filters: List<FilterOption>) {
        // The data is saved under the same name that onShowed requests, so the next load returns
        // what was saved here.
        val filterData = filterConverter.getFilterData(filters)
        val filterName = getFilterName(moduleType, contentTypes)
        viewModel.setFilter(filterName, filterData)
    }

    override fun setResultArguments(arguments: ResultScreenArguments?) {
        super.setResultArguments(arguments)

        // Only results from the filter screen carry a controller; its arguments hold the options
        // the user chose.
        if (arguments is FilterResultArguments) {
            setFilters(arguments.filterController.arguments)
        }
    }
}
