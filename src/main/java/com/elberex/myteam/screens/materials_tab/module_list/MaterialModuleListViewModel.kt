package com.elberex.myteam.screens.materials_tab.module_list

import androidx.lifecycle.viewModelScope
import com.elberex.core.data.user.UserStorage
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.myteam.data.models.MaterialModuleModel
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.data.repository.TeamGroupRepository
import com.elberex.myteam.screens.team_select.TeamSelectItemModel
import com.elberex.myteam.usecase.GetModuleListUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The modules of the team's materials tab, and the team shown above them.
 */
class MaterialModuleListViewModel(
    private val getModuleListUseCase: GetModuleListUseCase,
    private val teamGroupRepository: TeamGroupRepository,
    private val userStorage: UserStorage,
) : ElberexViewModel() {

    val stateFlow: MutableStateFlow<Result> = MutableStateFlow(Result.Loading())

    /** The chosen team or group; null when the manager has nothing to choose between. */
    val selectGroupFlow: MutableStateFlow<TeamSelectItemModel?> = MutableStateFlow(null)

    fun request(parentId: ParentId) {
        viewModelScope.launch {
            stateFlow.emit(Result.Loading())
            try {
                stateFlow.emit(Result.Success(getModuleListUseCase.execute(parentId)))
            } catch (t: Throwable) {
                stateFlow.emit(Result.Error(t))
            }
            // The selector is only for a manager looking at his own choice of teams, not at a
            // sub-manager's team opened from the list.
            selectGroupFlow.emit(
                try {
                    val isOwnChoice = parentId !is ParentId.Manager || parentId.id == userStorage.getUser().id
                    if (isOwnChoice && teamGroupRepository.getGroupsCount() > 1) teamGroupRepository.getGroup(parentId) else null
                } catch (t: Throwable) {
                    null
                }
            )
        }
    }

    sealed class Result {
        class Loading : Result()
        class Success(val items: List<MaterialModuleModel>) : Result()
        class Error(val t: Throwable) : Result()
    }
}
