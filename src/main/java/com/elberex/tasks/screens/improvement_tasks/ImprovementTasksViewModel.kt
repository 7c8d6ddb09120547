/*
 * Loads every page of the user's answers in the refinement status and publishes them as one list
 * through a state flow that holds null until the first load ends. request walks the pages from 1,
 * appending each page's items. On any failure the list becomes empty and an error message is
 * posted, so the screen still leaves its unloaded state.
 */
package com.elberex.tasks.screens.improvement_tasks

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.tasks.data.models.AnswerModel
import com.elberex.tasks.services.TasksApiService
import com.elberex.tasks.usecase.GetHistoryTasksUseCase
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The answers sent back for rework (status refinement), all pages of them; null until loaded.
 */
class ImprovementTasksViewModel @Inject constructor(
    apiService: TasksApiService
) : ElberexViewModel() {

    private val getHistoryTasksUseCase = GetHistoryTasksUseCase(apiService)
    private val mutableAnswers = MutableStateFlow<List<AnswerModel>?>(null)
    val answers: StateFlow<List<AnswerModel>?> get() = mutableAnswers

    fun request() {
        viewModelScope.launch {
            try {
                val all = mutableListOf<AnswerModel>()
                var page = 1
                while (true) {
                    val result = getHistoryTasksUseCase.execute(
                        GetHistoryTasksUseCase.Arguments(emptyList(), listOf(STATUS_REFINEMENT), page)
                    )
                    all += result.items
                    // The loop stops on an empty page or once the page number reaches the reported
                    // count. For example, pagesCount 3 fetches pages 1, 2 and 3, and a pagesCount
                    // of 0 stops after page 1.
                    if (result.items.isEmpty() || page >= result.meta.pagination.pagesCount) break
                    page++
                }
                // The list is published once, after the last page, so collectors never see a
                // partial list.
                mutableAnswers.value = all
            } catch (e: Throwable) {
                mutableAnswers.value = emptyList()
                message(CommonMessage.error(e))
            }
        }
    }

    companion object {
        const val STATUS_REFINEMENT = "refinement"
    }
}
