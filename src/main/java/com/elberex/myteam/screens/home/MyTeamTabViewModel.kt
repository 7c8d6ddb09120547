/*
 * Backs the team tab by re-reading the selected parent (a group or a manager) from the repository
 * whenever request or setCurrentParentId fires a shared signal, and delivering it to collectors of
 * getSelectedParentId. A failed read either opens the team picker or shows an error, and then no
 * value is delivered for that signal. Toolbar state is built per parent, and group-count loading
 * is exposed as a one-shot flow.
 */
package com.elberex.myteam.screens.home

import androidx.lifecycle.viewModelScope
import com.elberex.core.data.user.UserStorage
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.data.models.ParentId.Group
import com.elberex.myteam.data.models.ParentId.Manager
import com.elberex.myteam.data.repository.TeamGroupRepository
import com.elberex.myteam.screens.employees.EmployeesInteractor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class MyTeamTabViewModel(
    private val moduleProvider: ModuleDescriptionProvider,
    private val isNewEntityRepository: IsNewEntityRepository,
    internal val teamGroupRepository: TeamGroupRepository,
    private val userStorage: UserStorage,
) : ElberexViewModel() {

    /**
     * This flow has no replay or buffer. A signal emitted while nothing collects
     * getSelectedParentId is dropped, so collection must start before request or
     * setCurrentParentId is called.
     */
    private val requestFlow = MutableSharedFlow<Unit>()

    fun getSelectedParentId(): Flow<ParentId> {
        return requestFlow.map {
            try {
                teamGroupRepository.getCurrentId()
            } catch (error: Throwable) {
                // This error opens the team picker instead of showing an error message. The null
                // returned below is removed by filterNotNull, so the collector receives nothing
                // for this signal.
                if (error is EmployeesInteractor.SelectTeamRequestThrowable) {
                    navigate(MyTeamAndroidRouter.toSelectTeamScreen())
                } else {
                    message(CommonMessage.error(error))
                }
                null
            }
        }.filterNotNull()
    }

    fun request() {
        viewModelScope.launch {
            requestFlow.emit(Unit)
        }
    }

    fun setCurrentParentId(it: ParentId) {
        viewModelScope.launch {
            // The id is stored before the signal is emitted, so the re-read in getSelectedParentId
            // returns the new value.
            teamGroupRepository.setCurrentId(it)
            requestFlow.emit(Unit)
        }
    }

    fun getToolbarState(moduleId: Int, parentId: ParentId?): Flow<ToolbarState> {
        return flow {
            val currentUserId = userStorage.getUser().id
            // No parent, a group, or the current user as manager means the user's own view
            if (parentId == null || parentId is Group || (parentId is Manager && parentId.id == currentUserId)) {
                // A missing module description gives an empty title rather than failing.
                val moduleName = moduleProvider.getModuleDescription(moduleId)?.title ?: ""
                val isNew = isNewEntityRepository.hasIsNew()
                emit(ToolbarState.CurrentUser(moduleName, isNew))
            } else {
                emit(ToolbarState.EmployeeUser())
            }
        }.filterNotNull()
    }

    fun requestGroupsCount(): Flow<Unit> {
        // Emits a single Unit only after the repository call returns, so collectors can treat it
        // as a completion signal. An exception from the call reaches the collector instead.
        return flow {
            teamGroupRepository.requestGroupsCount()
            emit(Unit)
        }
    }

    sealed class ToolbarState {
        class CurrentUser(val moduleName: String, val isNew: Boolean) : ToolbarState()
        class EmployeeUser : ToolbarState()
    }
}
