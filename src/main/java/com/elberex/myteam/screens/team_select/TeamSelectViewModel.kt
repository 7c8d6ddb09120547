/*
 * Turns team-picker requests into data streams: the request methods emit into shared flows with no
 * replay, and each getter maps those requests onto repository calls. A request sent while nothing
 * collects its stream is lost, so the screen must collect first.
 */
package com.elberex.myteam.screens.team_select

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.paging.PagedSource
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.data.repository.TeamGroupRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal class TeamSelectViewModel(
    private val isNewEntityRepository: IsNewEntityRepository,
    private val teamGroupRepository: TeamGroupRepository
) : ElberexViewModel() {

    private val requestPathFlow = MutableSharedFlow<ParentId>()
    private val requestGroupFlow = MutableSharedFlow<ParentId>()
    private val requestRootFlow = MutableSharedFlow<Unit>()

    val errorFlow = MutableSharedFlow<Throwable>()

    /**
     * A null id and a Manager id both request the root list, so only Group ids reach groupsPaged.
     */
    fun requestGroup(id: ParentId?) {
        viewModelScope.launch {
            if (id != null) {
                when (id) {
                    is ParentId.Manager -> requestRootFlow.emit(Unit)
                    is ParentId.Group -> requestGroupFlow.emit(id)
                }
            } else requestRootFlow.emit(Unit)
        }
    }

    fun requestPath(id: ParentId) {
        viewModelScope.launch {
            requestPathFlow.emit(id)
        }
    }

    /**
     * Each access builds a new flow. A failed load goes to errorFlow and becomes null, which
     * filterNotNull drops, so the collector gets nothing for that request.
     */
    val rootGroups: Flow<List<TeamSelectRootGroupModel>>
        get() = requestRootFlow.map {
            try {
                teamGroupRepository.getRootGroups()
            } catch (e: Throwable) {
                errorFlow.emit(e)
                null
            }
        }.filterNotNull()

    /**
     * Each request yields a fresh inner paged flow. Errors inside it go to errorFlow and end that
     * inner flow.
     */
    val groupsPaged: Flow<Flow<PagedSource.ResultPage<Int, TeamSelectGroupModel>>>
        get() = requestGroupFlow.map { id ->
            when (id) {
                is ParentId.Manager -> emptyFlow()
                is ParentId.Group -> teamGroupRepository.getGroupsPaged(id.id)
                    .catch {
                        errorFlow.emit(it)
                    }
            }
        }

    val pathRoute
        get() = requestPathFlow.map { id ->
            when (id) {
                is ParentId.Manager -> emptyList<TeamSelectRouteModel>()
                is ParentId.Group -> try {
                    teamGroupRepository.getPathRoute(id.id)
                } catch (e: Throwable) {
                    // A failed lookup gives an empty route, the same result as a Manager id, and
                    // is not sent to errorFlow.
                    emptyList<TeamSelectRouteModel>()
                }
            }
        }

    class ToolbarState(
        val isNew: Boolean
    )

    val toolbarState: Flow<ToolbarState>
        get() = isNewEntityRepository.updateFlow.map {
            ToolbarState(
                isNew = isNewEntityRepository.hasIsNew()
            )
        }

}
