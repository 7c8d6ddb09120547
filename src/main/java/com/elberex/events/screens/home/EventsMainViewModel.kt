/*
 * Backs the events home screen. requestContent publishes the fixed tab list and then refreshes the
 * is-new counts. The toolbar flow pairs the module title with the repository's flag for news in
 * other modules. The per-tab flow turns this module's counts into new marks.
 */
package com.elberex.events.screens.home

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.features.is_new.data.EventCountTable
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.events.data.models.EventTab
import com.elberex.events.data.repository.EventsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The events home: its tabs, the toolbar (module title, a mark when other modules have news) and
 * which tabs have new events.
 */
class EventsMainViewModel(
    private val repository: EventsRepository,
    private val isNewEntityRepository: IsNewEntityRepository,
    private val moduleDescriptionProvider: ModuleDescriptionProvider
) : ElberexViewModel() {

    class ToolbarState(val title: String, val isNew: Boolean)

    /**
     * replay = 1, so a screen that subscribes after requestContent still gets the tabs.
     */
    private val mutableScreens = MutableSharedFlow<List<EventTab>>(replay = 1)

    /** The tabs to show, in order. */
    val screens: SharedFlow<List<EventTab>> get() = mutableScreens

    fun requestContent() {
        viewModelScope.launch {
            // The tabs are emitted before the update, so they show without waiting on the is-new
            // refresh.
            mutableScreens.emit(listOf(EventTab.Assigned, EventTab.Available, EventTab.Completed))
            isNewEntityRepository.update()
        }
    }

    /**
     * A missing module description gives an empty title.
     */
    fun getToolbarState(moduleId: Int): Flow<ToolbarState> =
        isNewEntityRepository.isNewElsewhere(moduleId)
            .map { ToolbarState(moduleDescriptionProvider.getModuleDescription(moduleId)?.title.orEmpty(), it) }

    fun getIsNewByTab(moduleId: Int): Flow<Map<EventTab, Boolean>> =
        isNewEntityRepository.updateFlow.map { items ->
            val counts = items.firstOrNull { it.moduleId == moduleId }?.counts.orEmpty()
            // A tab is marked when its count is above 0. A missing module or a missing count
            // counts as 0. Completed is never marked.
            mapOf(
                EventTab.Assigned to ((counts[EventCountTable.Name.EventsAssigned] ?: 0) > 0),
                EventTab.Available to ((counts[EventCountTable.Name.EventsAvailable] ?: 0) > 0),
                EventTab.Completed to false
            )
        }
}
