package com.elberex.myteam.screens.materials_tab.filter.user

import androidx.lifecycle.viewModelScope
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.data.models.filter.FilterSelectItem
import com.elberex.myteam.screens.materials_tab.filter.common.FilterSelectViewModel
import com.elberex.myteam.usecase.GetAssignedUsersUseCase
import kotlinx.coroutines.launch

class FilterSelectUserViewModel(
    private val getUsersUseCase: GetAssignedUsersUseCase
) : FilterSelectViewModel() {

    fun request(
        moduleId: Int,
        parentId: ParentId,
        contentType: String?,
        updateData: Boolean,
        query: String = ""
    ) {
        // Each call starts its own coroutine; calls are not cancelled or ordered, so whichever
        // finishes last sets the state.
        viewModelScope.launch {
            try {
                val arguments = GetAssignedUsersUseCase.Arguments(
                    moduleId = moduleId,
                    parentId = parentId,
                    contentType = contentType,
                    updateData = updateData,
                    query = query
                )
                // Only id and name of each user are kept for the selectable list.
                val users = getUsersUseCase.execute(arguments)
                    .items.map { FilterSelectItem(it.id, it.name) }
                state.emit(Result.Success(users))
            } catch (throwable: Throwable) {
                state.emit(Result.Error(throwable))
            }
        }
    }
}
