/*
 * Runs a paged, drill-down employee filter screen. Page loads ask the interactor for filters using
 * the current parent, group id, group type and search query, then keep the rows in items and hand
 * them to the view. Tapping a group pushes the current arguments onto a history stack and replaces
 * them; back pops them to restore the earlier level and its query. Selection states are recomputed
 * over items after loads and toggles, and a separate cancellable request refreshes the user-count
 * button after each change. Most actions show a network error and stop when the interactor reports
 * offline.
 */
package com.elberex.myteam.screens.employees_filter

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.CountComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.ParentInListComponent
import com.elberex.core.data.StateComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.data.user.UserStorage
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.analytics.MyTeamAnalyticService
import com.elberex.core.services.repository.Source
import com.elberex.core.services.repository.runCoroutine
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.data.models.ParentId
import com.elberex.screens.android.screen.list.ListPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Stack
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

internal class EmployeesFilterPresenter :
        ListPresenter<MyTeamAndroidRouter, EmployeesFilterView, EmployeesFilterInteractor, EmployeesFilterArguments>(),
        OnComponentClickListener, CoroutineScope, OnRequestPageListener {

    private val userStorage = BaseApp.getApplication().assembly.getInstance(UserStorage::class.java)

    /**
     * Resolved once, on first use. When the arguments carry no parent, it falls back to a manager
     * parent for the current user's id. onGroupClick passes this same value into each new level's
     * arguments, so every level shares it.
     */
    private val parentId: ParentId by lazy { arguments?.parentId ?: ParentId.Manager(userStorage.user.id) }

    /**
     * The running page request. It is cancelled before each new load and in destroy.
     */
    private var job: Job? = null

    private var countJob: Job? = null

    /**
     * Each read creates a new Job, so each launch in this presenter gets its own parent job on the
     * main dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + Job()

    /**
     * Null means no search. onGroupClick copies it into the arguments of the level being left, and
     * back restores it from them.
     */
    @JvmField
    var searchQuery: String? = null

    /**
     * True between onSearchExpand and onSearchCollapse. While it is true, onLoadPage skips short
     * queries and onRefresh leaves the clear text and the select/reset container alone.
     */
    private var isExpandSearch = false

    private val analyticService = BaseApp.getApplication().assembly.getInstance(MyTeamAnalyticService::class.java)

    /**
     * Holds the arguments of each level left through onGroupClick. back pops one entry, and
     * onApplyClick empties it.
     */
    private val history: Stack<EmployeesFilterArguments> = Stack()

    /**
     * Rows of the current level. A first page adds its whole list, and later pages add only the
     * nested rows of the last element. onRefresh clears it.
     */
    private val items: MutableList<ComponentData> = mutableListOf()

    override fun showed() {
        super.showed()
        // The list is rebuilt each time the screen is shown.
        onRefresh()
    }

    override fun onLoadPage(page: Int, onLoadCallback: OnLoadPageFinishCallback) {
        // The count and clear state are refreshed even when the load below is skipped.
        invalidateUserCount()
        // At the root level, with no group id or type, any query is dropped, so the top filter
        // list is never searched.
        if (arguments.groupId == null && arguments.groupType == null) searchQuery = null
        // Returns before any request while search is expanded and the query has fewer than three
        // characters; a null query is not in 0..2, so it still loads.
        if (searchQuery?.length in 0..2 && isExpandSearch) return
        view.hideEnterTreeSymbolStub()
        // Cancelling first stops an older request from appending its rows after a newer one.
        job?.cancel()
        job = runCoroutine {
            execute { interactor.getFilters(page, parentId, arguments.groupId, arguments.groupType, searchQuery) }
            onSuccess { list: List<ComponentData> ->
                delay(200)
                // Pages 0 and 1 count as a first page.
                if (page <= 1) items.addAll(list)
                else (list.lastOrNull()?.data?.get(ListComponent::class.java) as? ListComponent)?.items?.let { items.addAll(it) }
                // Paging ends when the result is empty. It also ends when the count on the last
                // element, or on that element's first nested row, equals the page number: for page
                // 3 and a count of 3, isFinish is true.
                val isFinish = if (list.isNotEmpty()) {
                    (list.lastOrNull()?.data?.get(CountComponent::class.java) as? CountComponent)?.value == page
                            || ((list.lastOrNull()?.data?.get(ListComponent::class.java) as? ListComponent)?.items
                            ?.firstOrNull()?.data?.get(CountComponent::class.java) as? CountComponent)?.value == page
                } else true
                onLoadCallback.onLoadPageFinished(isFinish)
                when {
                    // With no query, or with rows present, the stub shows only when the first
                    // row's nested list is empty. A query that produced no rows always shows it.
                    searchQuery.isNullOrEmpty() || items.isNotEmpty() -> {
                        if ((items.firstOrNull()?.data?.get(ListComponent::class.java) as? ListComponent)?.items?.isEmpty() == true) view.showStubResult() else view.hideStubResult()
                    }
                    else -> view.showStubResult()
                }
                // States are attached to items before the rows reach the view, so new rows draw
                // with them.
                invalidateSelection()
                // hasParentInList is true when the first row has no ParentInListComponent.
                if (list.hasParentInList() && arguments.groupType == "type_group") view.removeTopPadding()
                if (page <= 1) {
                    view.clearItems()
                    view.addItems(list)
                } else {
                    (list.lastOrNull()?.data?.get(ListComponent::class.java) as? ListComponent)?.items?.let { view.addItems(it) }
                }
                // The select/reset buttons are set up only for a named group level.
                if (arguments.groupId != null && arguments.title != null && arguments.groupType == "type_group") setupSelectResetContainer()
                view.fadeOutProgress()
            }
            onError { loadPageError(onLoadCallback) }
        }
    }

    private fun List<ComponentData>.hasParentInList(): Boolean {
        val item = this.firstOrNull()
        // Returns true when the first element lacks a ParentInListComponent, and also when the
        // list is empty.
        return item?.data?.get(ParentInListComponent::class.java) as? ParentInListComponent == null
    }

    override fun onRefresh() {
        // When offline, it returns before items are cleared, so the rows already shown stay on
        // screen.
        if (!interactor.isOnline()) {
            view.fadeOutProgress()
            view.showNetworkError()
            return
        }
        super.onRefresh()
        // At a named level, form levels show the clear text and group levels show the select/reset
        // container. Both are left untouched while search is expanded.
        if (arguments.groupId != null && arguments.title != null) {
            if(arguments.groupType == "type_form" && !isExpandSearch){
                view?.showClearText()
                view?.hideSelectResetContainer()
            }
            if(arguments.groupType == "type_group" && !isExpandSearch){
                view?.hideClearText()
                view?.showSelectResetContainer()
            }
        }
        // A null title marks the root filter screen, which has a close icon, a clear-all text and
        // no search.
        if (arguments.title == null) {
            view.setTitleFilter()
            view.hideSearchButton()
            view.setHomeCloseIcon()
            view.removeTopPadding()
            view.setClearAllText()
            view?.showClearText()
            view?.hideSelectResetContainer()
        } else {
            view.setTitle(arguments.title!!)
            view.showSearchButton()
            view.setHomeBackIcon()
            view.addTopPadding()
            view.setClearText()
        }
        // The view gets the emptied list, and the next load fills it again.
        items.clear()
        view.setItems(items)
    }

    private fun setupSelectResetContainer() {
        // Reset is enabled unless nothing is selected, and select-all is enabled unless everything
        // is selected.
        when (interactor.getStateSelection(arguments.groupId)) {
            StateSelection.ALL_SELECTED -> {
                view.setResetEnabled()
                view.setSelectAllDisabled()
            }
            StateSelection.ALL_UNSELECTED -> {
                view.setResetDisabled()
                view.setSelectAllEnabled()
            }
            StateSelection.INTERMEDIATE -> {
                view.setResetEnabled()
                view.setSelectAllEnabled()
            }
        }
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        // A missing id becomes 0 and a missing type or title becomes an empty string before the
        // values are passed on.
        val id = (item.data[IdComponent::class.java] as? IdComponent)?.id ?: 0
        val type = (item.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type ?: ""
        val title = (item.data[TitleComponent::class.java] as? TitleComponent)?.title ?: ""
        val componentTypeId = (item.data[TypeIdComponent::class.java] as? TypeIdComponent)?.typeId
        when {
            // Rows with type id 1 have two tap targets: the main area toggles the row and the
            // arrow drills into it. Any other argument on these rows does nothing.
            componentTypeId == 1 -> when (argument) {
                "CONTAINER_MAIN" -> onSelectItem(item)
                "CONTAINER_ARROW" -> onGroupClick(title, id, type)
            }
            argument == "group_clear" -> onClearGroupClick(id, type)
            else -> {
                when {
                    // Any type other than type_form is reported as a group click.
                    type == "type_form" -> analyticService.sendUserFilterFormClickEvent()
                    else -> analyticService.sendUserFilterGroupClickEvent()
                }
                onGroupClick(title, id, type)
            }
        }
    }

    private fun onSelectItem(item: ComponentData) {
        if (!interactor.isOnline()) {
            view.showNetworkError()
            return
        }
        // Toggling runs in a coroutine on the main dispatcher.
        launch { selectItem(item, this@EmployeesFilterPresenter) }
    }

    private fun onGroupClick(title: String, id: Int, type: String) {
        if (!interactor.isOnline()) {
            view.showNetworkError()
            return
        }
        // The query is saved into the outgoing arguments before they are pushed, so back can put
        // the search back.
        arguments.searchQuery = searchQuery
        history.push(arguments)
        // The new level starts with no search query and keeps the same parentId. onMenuPrepared
        // runs here, before onRefresh clears items.
        arguments = EmployeesFilterArguments(title, parentId, id, type, null)
        onMenuPrepared()
        onRefresh()
    }

    override fun back() {
        if (!interactor.isOnline()) {
            // When offline, it leaves the screen even if levels are still on the history stack.
            router.back()
            return
        }
        // The arguments are restored from a peek, and the entry is popped only after that.
        val prev = history.lastOrNull()
        if (prev != null) {
            arguments = prev
            searchQuery = arguments.searchQuery
            onMenuPrepared()
            history.pop()
            onRefresh()
        } else {
            router.back()
        }
    }

    override fun hided() {
        super.hided()
        view.hideKeyboard()
    }

    private fun onClearGroupClick(id: Int, type: String) {
        if (!interactor.isOnline()) {
            view.showNetworkError()
            return
        }
        // Rows are redrawn through the adapter without a reload.
        interactor.uncheckFiltersFromRootForm(id, type)
        invalidateSelection()
        invalidateUserCount()
        refreshAll()
    }

    fun onClearClick() {
        if (!interactor.isOnline()) {
            view.showNetworkError()
            return
        }
        // At the root every filter is reset. Inside a level only that level's form or group is
        // unchecked, and the list reloads.
        if (arguments.groupId == null && arguments.groupType == null) {
            interactor.resetFilters()
        } else {
            interactor.uncheckFiltersFromRootForm(arguments.groupId, arguments.groupType)
            onRefresh()
        }
        invalidateSelection()
        invalidateUserCount()
        refreshAll()
    }

    fun onSelectAll() {
        if (!interactor.isOnline()) {
            view.showNetworkError()
            return
        }
        // The list reloads so the rows pick up the new states.
        interactor.selectAll(arguments.groupId)
        onRefresh()
        invalidateUserCount()
    }

    fun onResetClick() {
        if (!interactor.isOnline()) {
            view.showNetworkError()
            return
        }
        interactor.resetAll(arguments.groupId)
        onRefresh()
        invalidateUserCount()
    }

    fun onApplyClick() {
        if (!interactor.isOnline()) {
            view.showNetworkError()
            return
        }
        // Selections stay in the interactor; only the level history is dropped before leaving.
        history.clear()
        router.back()
    }

    /**
     * The count request keeps its Job, and a new call cancels the previous one, so only the latest
     * result is delivered.
     */
    private fun invalidateUserCount() {
        if (!interactor.isOnline()) return
        setupSelectResetContainer()
        view.showUserCountButton()
        countJob?.cancel()
        countJob = runCoroutine {
            execute { interactor.getUserCount(parentId) }
            onSuccess { data: Int, _ ->
                userCountSuccess(data)
            }
            onError {
                userCountError()
            }
        }
        // At the root, clear is enabled when any filter is set. At a form level, it is enabled
        // when that form has a selection. Group levels keep their current clear state.
        if (arguments.groupId == null && arguments.groupType == null) {
            when {
                interactor.hasFilters() -> view.setClearEnabled()
                else -> view.setClearDisabled()
            }
        } else if (arguments.groupType == "type_form") {
            when {
                interactor.hasSelectedForm(arguments.groupId) -> view.setClearEnabled()
                else -> view.setClearDisabled()
            }
        }
    }

    private fun invalidateSelection() {
        // Attaches a StateComponent to a row according to its type string and type id. Form items
        // are looked up by title and group items by the row itself. Roots are looked up by id,
        // with -1 when the id is missing.
        val action: (data: ComponentData) -> Unit = { data ->
            val id = (data.data[IdComponent::class.java] as? IdComponent)?.id
            val typeId = (data.data[TypeIdComponent::class.java] as? TypeIdComponent)?.typeId
            val type = (data.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type
            when (type) {
                "type_form" -> {
                    if (typeId == EmployeesFilterInteractor.TYPE_ID_ITEM) {
                        val title = (data.data[TitleComponent::class.java] as? TitleComponent)?.title
                        data += StateComponent(interactor.getStateFormItem(title))
                    }
                    if (typeId == EmployeesFilterInteractor.TYPE_ID_ROOT) data += StateComponent(interactor.getStateRootForm(id
                            ?: -1))
                }
                "type_group" -> {
                    if (typeId == EmployeesFilterInteractor.TYPE_ID_ITEM) data += StateComponent(interactor.getStateGroupItem(data))
                    if (typeId == EmployeesFilterInteractor.TYPE_ID_ROOT) data += StateComponent(interactor.getStateRootGroup(id
                            ?: -1))
                }
            }
        }
        // forEach returns Unit, so the elvis runs the action on the row itself only when the row
        // has no nested list.
        for (item in items) (item.data[ListComponent::class.java] as? ListComponent)?.items?.forEach { action(it) }
                ?: action(item)
    }

    fun onMenuPrepared() {
        // With no rows, search is collapsed and hidden. Otherwise the search box is expanded and
        // filled when the level's saved query is non-empty.
        if (items.isEmpty()) {
            view.collapseSearch()
            view.hideSearchButton()
        } else {
            view.showSearchButton()
            if (!arguments.searchQuery.isNullOrEmpty()) {
                view.expandSearch()
                view.setQuery(searchQuery)
            } else {
                view.closeSearch()
            }
        }
    }

    fun onSearchInput(query: String) {
        analyticService.sendUserFilterSearchEvent()
        when {
            // Short queries of two characters or less are still stored, while the view shows the
            // stub asking for more symbols; onLoadPage then skips requests of up to two characters.
            query.length > 2 -> {
                searchQuery = query
            }
            else -> {
                searchQuery = query
                view.showEnterTreeSymbolStub()
                view.hideSelectResetContainer()
                view?.hideClearText()
            }
        }
        onRefresh()
    }

    fun onSearchExpand() {
        // The enter-more-symbols stub stays until a query longer than two characters is typed.
        isExpandSearch = true
        view.showEnterTreeSymbolStub()
        view.hideSelectResetContainer()
        view?.hideClearText()
    }

    fun onSearchCollapse() {
        isExpandSearch = false
        view?.hideEnterTreeSymbolStub()
        view?.hideStubResult()
        // The controls that suit the current level come back. The list reloads only if a query was
        // set.
        if (arguments.groupType == "type_group") view?.showSelectResetContainer()
        if(arguments.groupType == "type_form") view?.showClearText()
        if (searchQuery != null) {
            searchQuery = null
            onRefresh()
        }
    }

    private fun loadPageError(onLoadCallback: OnLoadPageFinishCallback) {
        // The pager is told the page failed, so it can stop waiting for it.
        onLoadCallback.onLoadPageError()
        view.fadeOutProgress()
        view.showNetworkError()
    }

    /** Redraws every row, so the states set by invalidateSelection show. */
    private fun refreshAll() {
        view.adapter.notifyDataSetChanged()
    }

    private fun userCountSuccess(count: Int) {
        view.setUserCountButtonValue(count)
        // A count of zero leaves the button disabled.
        if (count > 0) view.setUserCountButtonEnabled() else view.setUserCountButtonDisabled()
    }

    private fun userCountError() {
        view.setUserCountButtonDisabled()
    }

    override fun destroy() {
        super.destroy()
        // Both requests are cancelled so no result reaches the view after it is destroyed.
        job?.cancel()
        countJob?.cancel()
    }

    /** Checks or unchecks the item, then shows the new states and the new user count. */
    private fun selectItem(item: ComponentData, presenter: EmployeesFilterPresenter) {
        // Callers pass this presenter as presenter.
        interactor.toggleItem(item)
        presenter.invalidateSelection()
        presenter.refreshAll()
        presenter.invalidateUserCount()
    }

    /**
     * The selection summary of one group that interactor.getStateSelection returns.
     */
    enum class StateSelection {
        ALL_SELECTED, ALL_UNSELECTED, INTERMEDIATE
    }
}
