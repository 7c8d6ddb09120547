/*
 * Loads categories for a module and parent through GetCategoriesUseCase and publishes them to the
 * inherited state as a Success or Error result. Only one request job is kept at a time.
 */
package com.elberex.myteam.screens.materials_tab.filter.category

import androidx.lifecycle.viewModelScope
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.data.models.filter.FilterSelectItem
import com.elberex.myteam.screens.materials_tab.filter.common.FilterSelectViewModel
import com.elberex.myteam.usecase.GetCategoriesUseCase
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FilterSelectCategoryViewModel(
    private val getCategoriesUseCase: GetCategoriesUseCase
) : FilterSelectViewModel() {

    /**
     * Holds the latest launched request so the next call can cancel it.
     */
    private var requestJob: Job? = null

    /**
     * Each call launches its own coroutine and cancels the previous one, so only the latest call
     * emits its result.
     */
    fun request(moduleId: Int, manageId: ParentId, updateData: Boolean, query: String = "") {
        requestJob?.cancel()
        requestJob = viewModelScope.launch {
            try {
                val result = getCategoriesUseCase.execute(
                    GetCategoriesUseCase.Arguments(
                        moduleId = moduleId,
                        parentId = manageId,
                        updateData = updateData,
                        query = query
                    )
                )
                // Only the id and title of each category reach the list items.
                val data = result.items.map { FilterSelectItem(it.id, it.title) }
                state.emit(Result.Success(data))
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (e: Throwable) {
                // Any other failure, including one from the use case, is emitted as an Error
                // result.
                state.emit(Result.Error(e))
            }
        }
    }
}
