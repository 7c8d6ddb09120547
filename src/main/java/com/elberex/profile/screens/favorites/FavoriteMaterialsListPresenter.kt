/*
 * Holds the full favorites list, the filters built from it, the applied and pending filter
 * selections, the sort order and the search text. Each user change calls show, which filters,
 * searches and sorts in memory, and only load calls the interactor for data. Coroutines run on the
 * main dispatcher under job, which destroy cancels.
 */
package com.elberex.profile.screens.favorites

import android.content.DialogInterface
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ListComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.user.UserStorage
import com.elberex.core.providers.FilterItem
import com.elberex.core.app.BaseApp
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.profile.ProfileAndroidRouter
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * My favorites: the stored list (refreshed from the server when online), searched by title,
 * filtered by kind and sorted (recently added, A-Z, Z-A); an item opens in its module, or is
 * removed from favorites from its actions dialog.
 */
class FavoriteMaterialsListPresenter @Inject constructor() :
    ListPresenter<ProfileAndroidRouter, FavoriteMaterialsListView, FavoriteMaterialsListInteractor, ScreenArguments>(),
    DialogInterface.OnMultiChoiceClickListener, CoroutineScope {

    private val configurationManager: ConfigurationManager =
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    private val userStorage: UserStorage = BaseApp.getApplication().assembly.getInstance(UserStorage::class.java)

    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private var items: List<ComponentData> = emptyList()
    private var filters: List<FilterItem> = emptyList()
    /**
     * selectedFilters[i] belongs to filters[i]. pendingFilters is the filter dialog's working copy
     * and is applied only by onFilterApplyClick.
     */
    private var selectedFilters: BooleanArray = BooleanArray(0)
    private var pendingFilters: BooleanArray = BooleanArray(0)
    private var sort = SORT_RECENT
    private var query = ""

    override fun viewCreated() {
        super.viewCreated()
        load(fetch = interactor.isConnected())
    }

    override fun onRefresh() {
        if (interactor.isConnected()) load(fetch = true) else {
            view.showNetworkError()
            load(fetch = false)
        }
    }

    private fun load(fetch: Boolean) {
        launch {
            // A failed fetch is ignored, and the stored list is shown anyway.
            if (fetch) runCatching { interactor.fetch() }
            val component = interactor.getFavorites()
            items = (component.data[ListComponent::class.java] as? ListComponent)?.items ?: emptyList()
            val newFilters = interactor.getFilters(component)
            // The selection is kept only while the new filter list equals the old one. Otherwise
            // it is reset to all unchecked, so no index points to a different filter.
            if (newFilters != filters) {
                filters = newFilters
                selectedFilters = BooleanArray(filters.size)
            }
            show()
        }
    }

    private fun show() {
        if (items.isEmpty()) {
            view.showNoFavorites()
            view.setData(emptyList())
            return
        }
        // Filters [(tests, module 3), (events, no module)] with selection [false, true] give
        // [("events", null)], which keeps every events item whatever its module.
        val types = filters.filterIndexed { i, _ -> selectedFilters.getOrElse(i) { false } }.map { it.type to it.moduleId }
        // With no filter selected every item passes. The query is trimmed and matched
        // case-insensitively inside the title, and a blank query passes everything.
        var shown = items.filter { item ->
            types.isEmpty() || types.any { (type, moduleId) ->
                item.typeOf() == type && (moduleId == null || item.moduleOf() == moduleId)
            }
        }.filter { query.isBlank() || it.titleOf().contains(query.trim(), ignoreCase = true) }
        // SORT_RECENT keeps the order in which the interactor returned the items.
        shown = when (sort) {
            SORT_A_Z -> shown.sortedBy { it.titleOf().lowercase() }
            SORT_Z_A -> shown.sortedByDescending { it.titleOf().lowercase() }
            else -> shown
        }
        // setData still runs with the empty list, so the rows shown before are cleared.
        if (shown.isEmpty()) view.showEmptyPlaceholder()
        view.setData(shown)
    }

    fun onMenuPrepared() {
        if (query.isNotEmpty()) {
            view.expandSearch()
            view.setQuery(query)
        }
        if (selectedFilters.any { it }) view.filterApplied() else view.filterByDefault()
        // The no-favorites state is shown only while no coroutine of this presenter is running, so
        // a list that is still loading does not show it.
        if (items.isEmpty() && job.children.none()) view.showNoFavorites()
    }

    fun onSearchChange(text: String) {
        query = text
        show()
    }

    fun onSortClick() {
        view.showSortDialog(sort)
    }

    fun onSortApplyClick(position: Int) {
        // A negative position keeps the current sort, and the list is still redrawn.
        if (position >= 0) sort = position
        show()
    }

    fun onFilterClick() {
        // The dialog edits a copy, so closing it without applying leaves the selection as it was.
        pendingFilters = selectedFilters.copyOf()
        view.showFilterDialog(filters, pendingFilters)
    }

    override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean) {
        // Indexes outside the current filters are ignored.
        if (which in pendingFilters.indices) pendingFilters[which] = isChecked
    }

    fun onFilterApplyClick() {
        selectedFilters = pendingFilters.copyOf()
        if (selectedFilters.any { it }) view.filterApplied() else view.filterByDefault()
        show()
    }

    /** Opens a favorite in its module; offline only what is kept on the device. */
    fun onMaterialClick(id: Int, type: String, path: Map<String, Int>, timeMs: Long?, isOffline: Boolean) {
        // Offline, only items marked isOffline open.
        if (!interactor.isConnected() && !isOffline) {
            view.showNetworkError()
            return
        }
        open(type, id, path)
    }

    fun onMaterialActionsClick(type: String, id: Int, name: String, path: List<ComponentData>, timeMs: Long?, position: Int) {
        view.showFavoriteActionsDialog(id, type, name, path, timeMs, position)
    }

    fun onRemoveFromFavoriteClick(type: String, id: Int, position: Int) {
        launch {
            interactor.updateFavorite(type, id)
            // Only items is updated. filters is not rebuilt, so a kind whose last item was removed
            // stays in the filter dialog.
            items = items.filterNot { it.typeOf() == type && it.idOf() == id }
            // With a negative position the row stays on screen, but items no longer holds the
            // removed item.
            if (position >= 0) view.removeFromList(position)
            view.showRemovedFromFavoriteToast()
            if (items.isEmpty()) view.showNoFavorites()
        }
    }

    /** Opens a step of the item's path ([path]: kind to id, from the root down). */
    fun onGoToMaterialClick(type: String, path: Map<String, Int>, timeMs: Long?) {
        if (!interactor.isConnected()) {
            view.showNetworkError()
            return
        }
        // The path's last entry is the target. An empty path opens nothing.
        val (lastType, lastId) = path.entries.lastOrNull()?.toPair() ?: return
        open(lastType, lastId, path)
    }

    private fun open(type: String, id: Int, path: Map<String, Int>) {
        // The favorite's own module (its path's first step), else the company's module of that kind
        fun module(kind: String) = path["module"] ?: configurationManager.getSupportModuleConfiguration(kind)?.id
        // Kinds not listed here open nothing.
        when (type) {
            "learning_programs" -> module("learning_programs")?.let { router.startLearningProgramScreen(it, id) }
            "trajectory" -> module("learning_programs")?.let { router.startLearningProgramScreen(it, null, id) }
            "info_material" -> module("infos")?.let { router.startInfoMaterialScreen(it, path["category"] ?: 0, id) }
            "info" -> module("infos")?.let { router.startInfoCategoryScreen(it, id, false) }
            "tests" -> module("evaluations")?.let { router.startTestScreen(it, id) }
            "interviews" -> module("evaluations")?.let { router.startSurveyScreen(it, id) }
            "competency" -> module("evaluations")?.let { router.startCompetencyTestScreen(it, id) }
            "events" -> module("events")?.let { router.startEventScreen(it, id) }
            "task" -> module("tasks")?.let { router.startTaskScreen(it, id) }
            "gift" -> module("shop")?.let { router.startGiftShopScreen(it, id) }
            "discover" -> module("discovers")?.let { router.startDiscoverScreen(it, id) }
            "team" -> module("team")?.let { router.startEmployeeScreen(it, id, userStorage.user.id) }
        }
    }

    override fun destroy() {
        // Cancelled before super.destroy, so no running coroutine calls the view after destroy.
        job.cancel()
        super.destroy()
    }

    /**
     * Readers for the item's components. A missing title reads as an empty string, so it sorts
     * first in A-Z and matches only a blank query.
     */
    private fun ComponentData.typeOf() = (data[TypeStringComponent::class.java] as? TypeStringComponent)?.type
    private fun ComponentData.moduleOf() = (data[ModuleComponent::class.java] as? ModuleComponent)?.moduleId
    private fun ComponentData.titleOf() = (data[TitleComponent::class.java] as? TitleComponent)?.title.orEmpty()
    private fun ComponentData.idOf() = (data[com.elberex.core.data.IdComponent::class.java] as? com.elberex.core.data.IdComponent)?.id

    /**
     * onSortApplyClick stores the dialog position as it is, so the dialog must list its choices in
     * this order.
     */
    private companion object {
        const val SORT_RECENT = 0
        const val SORT_A_Z = 1
        const val SORT_Z_A = 2
    }
}
