/*
 * Backs a user list screen with two separate streams: a paged user list driven by a search query
 * plus a refresh trigger, and toolbar state driven by its own trigger. Callers collect the
 * returned flows, then call the request methods to push values in. The shared flows have no
 * replay, so a request emitted before collection starts is lost.
 */
package com.ixvator.orgstructure.ui.user_list

import androidx.lifecycle.viewModelScope
import com.ixvator.orgstructure.data.OrgStructureRepository
import com.ixvator.orgstructure.data.model.OrgStructureUserListModel
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.paging.PagedSource
import com.elberex.core.services.ModuleDescriptionProvider
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class OrgStructureUserListViewModel(
    internal val moduleProvider: ModuleDescriptionProvider,
    internal val isNewMenuProvider: IsNewEntityRepository,
    private val orgStructureRepository: OrgStructureRepository
) : ElberexViewModel() {
    /**
     * Starts empty, and as a StateFlow it skips re-emitting a query equal to the current one.
     */
    private val searchFlow = MutableStateFlow("")
    private val requestFlow = MutableSharedFlow<Unit>()
    private val requestToolbar = MutableSharedFlow<Unit>()

    fun getUserListStateFlow(): Flow<ListState> {
        // combine waits for both sources; searchFlow always has a value, so the first list comes
        // on the first requestUsers, and later query changes reload with the new text.
        return requestFlow.combine(searchFlow) { _, query ->
            ListState(
                items = orgStructureRepository.getUsers(query),
                query = query
            )
        }
    }

    fun requestUsers() {
        viewModelScope.launch {
            requestFlow.emit(Unit)
        }
    }

    fun requestToolbar() {
        viewModelScope.launch {
            requestToolbar.emit(Unit)
        }
    }

    fun getToolbarState(moduleId: Int): Flow<ToolbarState> {
        return requestToolbar.map {
            val pageDescription = moduleProvider.getModuleDescription(moduleId)

            ToolbarState(
                title = pageDescription?.title.orEmpty(),
                isNew = isNewMenuProvider.hasIsNew()
            )
        }
    }

    fun requestQuery(search: String) {
        viewModelScope.launch {
            searchFlow.emit(search)
        }
    }

    data class ListState(
        val items: Flow<PagedSource.ResultPage<Int, OrgStructureUserListModel>> = flowOf(),
        val error: Throwable? = null,
        val query: String = ""
    )

    data class ToolbarState(
        val title: String,
        val isNew: Boolean
    )

}
