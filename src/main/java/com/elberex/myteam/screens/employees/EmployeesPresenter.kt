/*
 * Drives the employees list screen: it loads a team group and its users through the interactor,
 * keeps the unfiltered components in `source`, filters them by the search query and pushes the
 * result to the view. It also emits the current group (or null) and load errors on two shared
 * flows. Clicks are routed first by action string, then by `TypeIdComponent`, then by
 * `IdComponent`, to router screens, report filters and analytics events. `viewCreated` clears
 * filters, `showed` refreshes and subscribes to the event bus, `hided` unsubscribes, and `destroy`
 * cancels the coroutine scope and clears filters.
 */
package com.elberex.myteam.screens.employees

import com.elberex.core.data.ComponentData
import com.elberex.core.data.GroupComponent
import com.elberex.core.data.HeaderComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.data.user.UserStorage
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.screens.filter.FilterResultArguments
import com.elberex.core.services.analytics.MyTeamAnalyticService
import com.elberex.core.services.repository.runCoroutine
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.data.Reports
import com.elberex.myteam.data.beans.EmployeeListBean
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.screens.team_select.TeamSelectItemModel
import com.elberex.myteam.services.MyTeamCommonFilterControllers
import com.elberex.myteam.services.MyTeamStringProvider
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class EmployeesPresenter @Inject constructor(
    private val userStorage: UserStorage,
    private val eventBus: AppEventBus,
    private val stringProvider: MyTeamStringProvider,
    private val analyticService: MyTeamAnalyticService,
    private val filterControllers: MyTeamCommonFilterControllers,
) : Presenter<MyTeamAndroidRouter, EmployeesView, EmployeesInteractor, EmployeesSelectedArgument>(), OnComponentClickListener,
    AppEventListener {

    /**
     * Set once the first `ManagerDoesNotHaveInferior` event is handled and never reset, so that
     * alert appears at most once per presenter.
     */
    private var eventManagerError = false

    /**
     * Group from the last successful load. It is emitted on `teamFlow` only while the search query
     * is empty.
     */
    private var group: TeamSelectItemModel? = null

    private var isMenuPrepared = false

    /**
     * Name of the report filter last opened from a widget. `showed` uses it to re-apply its
     * arguments, and `setResultArguments` uses it to pick an analytics event. It is never cleared.
     */
    private var lastWidgetFilter: String? = null

    class UserListUiModel(
        val group: TeamSelectItemModel?,
        val users: List<ComponentData>,
    )

    /**
     * Unfiltered components from the last successful load, replaced on success and emptied on
     * error. `applyQuery` always filters from this list, never from the previous result.
     */
    private val source: MutableList<ComponentData> = mutableListOf()

    /**
     * Last query typed by the user. A refresh reapplies it, and `onMenuPrepared` restores it into
     * the view.
     */
    private var searchQuery = ""

    /**
     * `MutableSharedFlow()` has no replay, so collectors only get values emitted after they start
     * collecting.
     */
    val teamGroup: MutableSharedFlow<TeamSelectItemModel?>
        get() = teamFlow

    private val errorFlow: MutableSharedFlow<Throwable> = MutableSharedFlow()
    val errorThrowable: MutableSharedFlow<Throwable>
        get() = errorFlow

    private val teamFlow: MutableSharedFlow<TeamSelectItemModel?> = MutableSharedFlow()

    /**
     * `onError` and `onSearchInput` launch their coroutines here. After `destroy` cancels the
     * scope, such launches no longer run.
     */
    private val coroutineScope: CoroutineScope = MainScope()

    override fun viewCreated() {
        super.viewCreated()
        // Starts every newly created view with no filters left from earlier.
        interactor.clearFilters()
    }

    override fun showed() {
        analyticService.sendUsersTabOpenEvent()
        // Reloads on every show, so returning from a filter or detail screen refreshes the list
        // before the filter badge is set from `hasFilters`.
        onRefresh()
        eventBus.addListener(this)
        if (interactor.hasFilters()) {
            view.showFilterWithBadge()
        } else {
            view.showFilterWithOutBadge()
        }

        // When coming back from a report filter screen, pushes the interactor's stored filter for
        // that report back into its controller.
        lastWidgetFilter?.let { filterName ->
            getFilterControllerByName(filterName)?.let { controller ->
                runCoroutine {
                    execute {
                        controller.setArguments(interactor.getFilterByName(filterName))
                    }
                }
            }
        }
    }

    override fun hided() {
        super.hided()
        isMenuPrepared = false
        // Unsubscribing here means bus events are handled only while the screen is shown.
        eventBus.removeListener(this)
    }

    override fun onEvent(event: AppEvent) {
        if (!eventManagerError && event is CoreEvents.ManagerDoesNotHaveInferior) {
            view.showManagerDoesNotHaveInferior()
            eventManagerError = true
        }
    }

    fun onRefresh() {
        runCoroutine {
            execute {
                // The group and the users are fetched one after the other for the same `parentId`
                // and combined into one model for `onSuccess`.
                val group = interactor.getGroup(arguments.parentId)
                val users = interactor.getUsers(arguments.parentId)
                UserListUiModel(
                    group = group,
                    users = users
                )
            }
            onSuccess { model: UserListUiModel ->
                source.clear()
                source.addAll(model.users)
                // With no users, search is collapsed and both the search and filter buttons are
                // hidden.
                if (source.isEmpty()) {
                    view.collapseSearch()
                    view.hideSearchButton()
                    view.hideFilterButton()
                } else {
                    view.showSearchButton()
                    view.showFilterButton()
                }

                group = model.group
                // Reapplies the stored query so an active search keeps filtering the fresh data.
                applyQuery(searchQuery)
            }
            onError {
                // `emit` suspends, so both emissions run in the presenter scope: first a null
                // team, then the error. The list is then emptied in the view.
                coroutineScope.launch {
                    teamFlow.emit(null)
                    errorFlow.emit(it)
                }
                source.clear()
                view.setData(emptyList())
            }
        }
    }

    fun onSearchClick() {
        analyticService.sendSearchEvent()
    }

    /**
     * With an empty query, the users group gets a header counting its items, and `source` itself
     * is shown. Otherwise each component is kept only if it has a `GroupComponent` with at least
     * one item whose lowercased title contains the lowercased query. Each kept component is
     * rebuilt around a new group with just those items. Example: query "an" on items "Anna" and
     * "Bob" keeps only "Anna". A group holding just "Bob" is dropped, and so is any component
     * without a `GroupComponent`.
     */
    private suspend fun applyQuery(query: String) {
        val filtered = if (query.isEmpty()) {
            // the users group gets a header with the number of its users
            val usersGroup = source.find {
                it.data<IdComponent>()?.id == Reports.TypeUsersGroup
            }
            if (usersGroup != null) {
                usersGroup.data<GroupComponent>()?.let { group ->
                    val size = group.items.size
                    group.group += HeaderComponent(stringProvider.getUsersGroupTitle(size), 0)
                }
            }
            source
        } else {
            source.mapNotNull {
                when {
                    // the reports group is left out of search results
                    it.data<IdComponent>()?.id == Reports.TypeReportsGroup -> {
                        null
                    }
                    else -> {
                        // Titles and the query are both lowercased before the contains check.
                        it.data<GroupComponent>()?.let { group ->
                            val items = group.items
                                .filter { item ->
                                    item.data<TitleDescriptionComponent>()
                                        ?.title
                                        ?.lowercase()
                                        ?.contains(query.lowercase()) == true
                                }
                                .takeIf { it.isNotEmpty() }
                            if (items != null) {
                                GroupComponent(
                                    group.group,
                                    items
                                )
                            } else {
                                null
                            }
                        }
                            ?.let { group ->
                                val idComponent = it.data<IdComponent>()
                                // The IdComponent is carried over so later lookups by id, such as
                                // the header of the users group, still find the filtered group.
                                if (idComponent != null) {
                                    if (idComponent.id == Reports.TypeUsersGroup) {
                                        // The header counts only the matching items, e.g. 1 for
                                        // the "Anna" example.
                                        group.group += HeaderComponent(stringProvider.getUsersGroupTitle(group.items.size), 0)
                                    }
                                    ComponentData(group, idComponent)
                                } else {
                                    ComponentData(group)
                                }
                            }
                    }
                }
            }
        }

        // Reads the field rather than the parameter, so the team is shown only when the stored
        // query is empty.
        if (searchQuery.isEmpty()) {
            teamFlow.emit(group)
        } else {
            teamFlow.emit(null)
        }

        view.setData(filtered)
    }

    /**
     * The query is stored before the launch so that a refresh or menu rebuild that runs meanwhile
     * uses it. Each keystroke launches its own coroutine.
     */
    fun onSearchInput(query: String) {
        searchQuery = query
        coroutineScope.launch {
            applyQuery(query)
        }
    }

    /**
     * An offline check comes first and blocks every click. Known action arguments are handled and
     * return. Otherwise, `typeId` 1 opens the manager, 2 or 0 opens employee details, and any
     * other type falls back to the `IdComponent` id: 1 opens activity, 2/4/5 open a report, 8
     * opens average passing, and other ids do nothing.
     */
    override fun onComponentClick(item: ComponentData, argument: String?) {
        if (!interactor.isOnline()) {
            view.showConnectionError()
            return
        }

        when (argument) {
            ActionTeamSelectClick -> {
                // `.let` rather than `?.let`, so a missing item or `ParentId` still calls
                // `onGroupSelect`, with null.
                item.data<ItemComponent>()?.get<ParentId?>().let(arguments.onGroupSelect)
                return
            }
            "user_activity_filter_click" -> {
                onReportFilterClick("team_report_user_activity")
                return
            }
            "average_passing_filter_click" -> {
                onReportFilterClick("team_report_materials_passing")
                return
            }
            ActionTaskWidgetClick -> {
                // Navigation happens only when the item carries a `TypeStringComponent`. Its value
                // is not otherwise used.
                val click = item.data<TypeStringComponent>()?.type
                if (click != null) {
                    onTaskWidgetClick()
                }
                return
            }
            "average_score_filter_click" -> {
                onReportFilterClick("team_report_tests_average_passing")
                return
            }
        }

        when (item.data<TypeIdComponent>()?.typeId) {
            1 -> showManager(item)
            2, 0 -> showEmployeeDetails(item)
            else -> item.data<IdComponent>()?.let {
                val managerId = this.managerId
                when (it.id) {
                    1 -> {
                        router.startUsersActivityScreen(it.id, managerId)
                        analyticService.sendReportActivityClickEvent()
                    }
                    2, 4, 5 -> {
                        router.startReportScreen(it.id, managerId)
                        analyticService.sendReportProgressLearningClickEvent()
                    }
                    8 -> {
                        router.startAveragePassingScreen(it.id, managerId)
                        analyticService.sendReportTestAVGClickEvent()
                    }
                }
            }
        }
    }

    private fun onTaskWidgetClick() {
        router.navigate(MyTeamAndroidRouter.toCheckingScreen(arguments.parentId))
    }

    /**
     * Cancels pending emissions and search coroutines, then drops any filters so they do not
     * outlive the screen.
     */
    override fun destroy() {
        super.destroy()
        coroutineScope.cancel()
        if (interactor.hasFilters()) {
            interactor.clearFilters()
        }
    }

    /**
     * Restores search state when the menu is rebuilt. With a non-empty list and a stored query,
     * search is expanded and refilled.
     */
    fun onMenuPrepared() {
        isMenuPrepared = true
        if (source.isEmpty()) {
            view.collapseSearch()
            view.hideSearchButton()
            view.hideFilterButton()
        } else {
            view.showSearchButton()
            if (searchQuery.isNotEmpty()) {
                view.expandSearch()
                view.setQuery(searchQuery)
            }
        }
    }

    fun onBack() {
        router.back()
    }

    private fun showManager(employee: ComponentData) {
        // Requires an `IdComponent`. A locked item shows the no-users alert. The current user's
        // own id shows the same-team alert. Otherwise the manager's team opens with
        // `ParentId.Manager` built from the bean id.
        val component = employee.data<IdComponent>() ?: return
        val locked: IsLockComponent? = employee.data()
        when {
            locked != null -> view.showNoUsersInTeamAlert()
            component.id == userStorage.user.id -> view.showSameTeamAlert()
            else -> {
                employee.data<ItemComponent>()
                    ?.get<EmployeeListBean>()
                    ?.let {
                        analyticService.sendSubsidiaryManagerClickEvent()
                        router.startManagerTeamScreen(ParentId.Manager(it.id))
                    }
            }
        }
    }

    fun reOpenMyTeam() {
        router.handleArguments(null)
    }

    private fun showEmployeeDetails(employee: ComponentData) {
        employee.data<ItemComponent>()?.get<EmployeeListBean>()?.let {
            // Type id 0 marks the top manager. Both branches pass `arguments.parentId`, since
            // `managerId` returns it; only the non-top branch sends the analytics event.
            val isTopManager = this.isTopManager(employee)
            when {
                interactor.isOnline() -> when {
                    isTopManager -> router.startEmployeeDetailsScreen(it.id, arguments.parentId)
                    else -> {
                        analyticService.sendEmployeeOpenEvent()
                        router.startEmployeeDetailsScreen(it.id, managerId)
                    }
                }
                else -> view.showConnectionError()
            }
        }
    }

    private val managerId: ParentId
        get() = arguments.parentId

    private fun isTopManager(component: ComponentData): Boolean {
        return component.data<TypeIdComponent>()?.typeId == 0
    }

    /**
     * Offline blocks the filter screen. Otherwise the click is logged and the screen opens for the
     * current `parentId`.
     */
    fun onFilterClick() {
        if (!interactor.isOnline()) {
            view.showConnectionError()
            return
        }

        analyticService.sendUserFilterClickEvent()

        router.startEmployeesFilterScreen(managerId)
    }

    /**
     * Unknown names do nothing. A known name gets its controller loaded with the interactor's
     * stored filter and is remembered in `lastWidgetFilter` before the filter screen opens.
     */
    private fun onReportFilterClick(filterName: String) {
        val controller = getFilterControllerByName(filterName)
        if (controller != null) {
            controller.setArguments(interactor.getFilterByName(filterName))
            lastWidgetFilter = filterName
            val title = stringProvider.reportFilterTitleText
            router.startFilterScreen(controller, title)
        }
    }

    private fun getFilterControllerByName(name: String): FilterController<ComponentData>? {
        return when (name) {
            "team_report_user_activity" -> filterControllers.userActivityFilterController
            "team_report_materials_passing" -> filterControllers.averagePassingFilterController
            "team_report_tests_average_passing" -> filterControllers.averageScoreFilterController
            else -> null
        }
    }

    override fun setResultArguments(arguments: ResultScreenArguments?) {
        super.setResultArguments(arguments)

        // Only filter results are counted, each under the analytics event of the report whose
        // filter was last opened.
        if (arguments is FilterResultArguments) {
            lastWidgetFilter?.let { name ->
                when (name) {
                    "team_report_user_activity" -> {
                        analyticService.sendReportActivityFilterEvent()
                    }
                    "team_report_materials_passing" -> {
                        analyticService.sendReportProgressFilterEvent()
                    }
                    "team_report_tests_average_passing" -> {
                        analyticService.sendReportAvgScoreFilterEvent()
                    }
                }
            }
        }
    }

    fun onSelectGroup(groupId: ParentId) {
        arguments.onGroupSelect(groupId)
    }

    companion object {

        /**
         * These values are matched against the click argument in `onComponentClick`.
         */
        const val ActionTaskWidgetClick = "task_click"
        const val ActionTeamSelectClick = "team_select_click"
    }
}
