package com.elberex.myteam.screens.materials_tab.material_attempts_list

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.myteam.data.models.MaterialAttemptModel
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.usecase.GetMaterialAttemptListUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MaterialAttemptsListViewModel(
    private val getMaterialAttemptListUseCase: GetMaterialAttemptListUseCase
) : ElberexViewModel() {

    val refresh = MutableStateFlow(false)
    /**
     * Loading is only the initial value; load never emits it.
     */
    val attemptListFlow = MutableStateFlow<Result>(Result.Loading())

    /** The items of the pages loaded so far; an Error leaves them for the page asked for again. */
    private var loadedItems = emptyList<MaterialAttemptModel>()

    fun load(
        contentType: String,
        materialId: Int,
        status: String?,
        parentId: ParentId,
        page: Int
    ) {
        viewModelScope.launch {
            try {
                val items = mutableListOf<MaterialAttemptModel>()
                // Earlier items are kept for page > 1, also after an Error. Page 1 starts from an
                // empty list, so a reload replaces the list instead of appending to it.
                items.addAll(if (page > 1) loadedItems else emptyList())
                val result = getMaterialAttemptListUseCase.execute(
                    arguments = GetMaterialAttemptListUseCase.Arguments(
                        contentType = contentType,
                        materialId = materialId,
                        status = status,
                        onlyMy = false,
                        parentId = parentId,
                        page = page
                    )
                )
                items.addAll(result.items)

                val pages = result.pages
                val lastItems = result.totalCount
                // Previously loaded pages plus the new one, without duplicates
                val allItems = items.toSet().toList()
                loadedItems = allItems
                // For example, page 3 with pages = 3 is last. If pages is 0, any page of 1 or more
                // counts as last.
                val isLastPage = page >= pages

                attemptListFlow.emit(
                    Result.Success(
                        page = page,
                        items = allItems,
                        isLastPage = isLastPage,
                        totalCount = lastItems
                    )
                )
            } catch (t: Throwable) {
                t.printStackTrace()
                // Error replaces the state, but the items loaded so far stay, so the same page
                // asked for again is added to them.
                attemptListFlow.emit(Result.Error(t))
            }
        }
    }

    sealed class Result {
        class Loading : Result()

        class Success(
            val page: Int,
            val items: List<MaterialAttemptModel>,
            val isLastPage: Boolean,
            val totalCount: Int
        ) : Result()

        class Error(val t: Throwable) : Result()
    }
}
