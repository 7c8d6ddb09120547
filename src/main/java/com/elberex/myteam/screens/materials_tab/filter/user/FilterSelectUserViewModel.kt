/*
 * Loads the users assigned to a module and parent through GetAssignedUsersUseCase and publishes
 * them on the state inherited from FilterSelectViewModel. Each result item becomes a
 * FilterSelectItem holding only its id and name, and the list is wrapped in Result.Success.
 * Failures become Result.Error.
 */
package com.elberex.myteam.screens.materials_tab.filter.user

import androidx.lifecycle.viewModelScope
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.data.models.filter.FilterSelectItem
import com.elberex.myteam.screens.materials_tab.filter.common.FilterSelectViewModel
import com.elberex.myteam.usecase.GetAssignedUsersUseCase
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FilterSelectUserViewModel(
    private val getUsersUseCase: GetAssignedUsersUseCase
) : FilterSelectViewModel() {

    /**
     * The load that is currently running, or null before the first request.
     */
    private var requestJob: Job? = null

    fun request(
        moduleId: Int,
        parentId: ParentId,
        contentType: String?,
        updateData: Boolean,
        query: String = ""
    ) {
        // Each call starts its own coroutine and cancels the previous one, so only the latest
        // call sets the state.
        requestJob?.cancel()
        requestJob = viewModelScope.launch {
            try {
                val arguments = GetAssignedUsersUseCase.Arguments(
                    moduleId = moduleId,
                    parentId = parentId,
                    contentType = contentType,
                    updateData = updateData,
                    query = query
                )
                val users = getUsersUseCase.execute(arguments)
                    .items.map { FilterSelectItem(it.id, it.name) }
                state.emit(Result.Success(users))
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (throwable: Throwable) {
                // Any other failure is caught and emitted as Error, so the launched coroutine does
                // not fail.
                state.emit(Result.Error(throwable))
            }
        }
    }
}
