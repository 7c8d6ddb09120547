/*
 * Presents the paged history of task answers, filtered by category options held in a
 * FilterController. Before each list refresh, the categories are reloaded into categoriesById.
 * Pages are then fetched through the interactor with the current filter arguments and passed to
 * the view. A filter change is detected by comparing the applied options with a snapshot taken
 * when the filter screen opens. On return, a change sends analytics and refreshes fully; otherwise
 * only the pagination is reset. Item clicks need the network, clear the item's new flag in the
 * background and pick the next screen by status.
 */
package com.elberex.tasks.screens.history_tasks

import com.elberex.core.getModuleConfiguration
import com.elberex.core.app.BaseApp
import com.elberex.core.data.AdapterPositionComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HasStatusChangedComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IndicatorComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.events.AppEventBus
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.providers.filter.components.CategoryComponentFilter
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.repository.runCoroutine
import com.elberex.core.showMessage
import com.elberex.screens.android.screen.list.ListPresenter
import com.elberex.tasks.TasksRouter
import com.elberex.tasks.services.CategoriesRepository
import com.elberex.tasks.services.TasksAnalyticService

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

class HistoryTasksPresenter @Inject constructor() :
    ListPresenter<TasksRouter, HistoryTasksView, HistoryTasksInteractor, HistoryTasksArguments>(),
    OnComponentClickListener, CoroutineScope,
    OnRequestPageListener {
    internal var totalCount: Int = 0
    private val tasksAnalyticService: TasksAnalyticService = BaseApp.getApplication().assembly.getInstance(TasksAnalyticService::class.java)
    private val appEventBus: AppEventBus = BaseApp.getApplication().assembly.getInstance(AppEventBus::class.java)
    /**
     * The controller starts with a category filter; its arguments go with every page request and
     * are handed to the filter screen.
     */
    internal val filterController: FilterController<ComponentData> = FilterController<ComponentData>().apply { addFilter(CategoryComponentFilter()) }
    internal val categoriesById: MutableMap<Int, ComponentData> = mutableMapOf()
    internal val categoriesRepository: CategoriesRepository by lazy { BaseApp.getApplication().assembly.getInstance(CategoriesRepository::class.java) }
    /**
     * Snapshot of the filter options, taken in onFilterClick and after a detected change;
     * isFilterChanged compares the current options against it.
     */
    private var lastFilterArguments = mutableListOf<FilterOption>()

    override fun viewCreated() {
        super.viewCreated()
        onRefresh()
    }

    override fun showed() {
        super.showed()
        if (isFilterChanged()) {
            tasksAnalyticService.sendActionFilterFromHistoryList()
            // The snapshot is updated to the applied options so a later return with no filter
            // click in between is not treated as a change.
            lastFilterArguments.clear()
            lastFilterArguments.addAll(filterController.arguments)
            onRefresh()
        } else {
            // With no filter change, the pagination listener is reset and asked to load again
            // instead of running a full refresh.
            view.resetPage()
        }
        tasksAnalyticService.sendHistoryAnswersOpenEvent()
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + Job()

    /* События вьюхи */
    override fun onComponentClick(item: ComponentData, argument: String?) {
        if (interactor.isOnline()) {
            val positionComponent = item.data[AdapterPositionComponent::class.java] as? AdapterPositionComponent
            // When the row's adapter position is known, its status-changed marker is removed and
            // that row redrawn before the id check, so the marker clears even for items without an
            // id.
            if (positionComponent != null) {
                item -= HasStatusChangedComponent
                refreshItem(positionComponent.position)
            }
            val id = (item.data[IdComponent::class.java] as? IdComponent)?.id ?: return

            // The new flag is cleared on the IO dispatcher without waiting, so the navigation
            // below does not depend on its result.
            launch(Dispatchers.IO) {
                val moduleId = getModuleConfiguration().id
                interactor.clearIsNew(moduleId, id)
            }

            val status = (item.data[IndicatorComponent::class.java] as? IndicatorComponent)?.status
            // Rejected answers reopen the task process screen, which also needs the type id; a
            // missing type id returns without navigating, after the flag clearing has already been
            // launched.
            if (status == "rejected") {
                router.startTaskProcessScreenFromAnswersDetails((item.data[TypeIdComponent::class.java] as? TypeIdComponent)?.typeId
                        ?: return, id)
            } else {
                router.startAnswerDetailsScreen(id)
            }
        } else {
            view.showNetworkError()
        }
    }

    override fun onRefresh() {
        // Categories are reloaded before super.onRefresh, so pages built afterwards see the
        // current categoriesById.
        runCoroutine {
            execute {
                categoriesById.clear()
                categoriesById.putAll(categoriesRepository.getCategoriesById(getModuleConfiguration().id))
            }
            onCompleted {
                super.onRefresh()
            }
        }
    }

    override fun onLoadPage(page: Int, onLoadCallback: OnLoadPageFinishCallback) {
        runCoroutine<List<ComponentData>> {
            execute {
                interactor.getHistoryTasks(page, filterController.arguments)
            }
            onSuccess { it, _ ->
                view.setData(it)
                onLoadCallback.onLoadPageSuccess(page)
            }
            // On failure the pager is told the page failed, the error is shown and the list is
            // emptied.
            onError {
                it.printStackTrace()
                onLoadCallback.onLoadPageError()
                view.showMessage(CommonMessage.error(it))
                view.setData(listOf())
            }
        }
    }

    fun onClearFilter() {
        // Clearing the options updates the toolbar indicator first, then reloads the categories
        // and the list.
        filterController.arguments = emptyList()
        onFilterChanged()
        onRefresh()
    }

    internal fun onFilterChanged() {
        if (filterController.hasFilters()) {
            view.setFilterActive()
        } else {
            view.setFilterNormal()
        }
    }

    fun onFilterClick() {
        lastFilterArguments.clear()
        lastFilterArguments.addAll(filterController.arguments)
        router.startFilterScreen(filterController)
    }

    private fun isFilterChanged(): Boolean {
        val currentArguments = filterController.arguments
        val size = currentArguments.size
        // Order is ignored: a snapshot of [A, B] against current [B, A] counts as unchanged, while
        // [A, B] against [A, C] has equal sizes but fails containsAll and counts as changed.
        return size != lastFilterArguments.size || !lastFilterArguments.containsAll(currentArguments)
    }
}
