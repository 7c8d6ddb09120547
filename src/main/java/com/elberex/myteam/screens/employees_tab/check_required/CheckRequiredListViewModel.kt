package com.elberex.myteam.screens.employees_tab.check_required

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.myteam.data.models.MaterialAttemptModel
import com.elberex.myteam.data.models.MaterialAttemptModuleModel
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.usecase.GetCheckRequiredListUseCase
import com.elberex.myteam.usecase.GetModuleListUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class CheckRequiredListViewModel(
    private val getAttemptsUseCase: GetCheckRequiredListUseCase,
    private val getModulesUseCase: GetModuleListUseCase,
) : ElberexViewModel() {

    private var module: MaterialAttemptModuleModel? = null
    val attemptListFlow = MutableStateFlow<Result>(Result.Loading())

    /** The items of the pages loaded so far; an Error leaves them for the page asked for again. */
    private var loadedItems = listOf<MaterialAttemptModel>()

    fun request(page: Int, parentId: ParentId, contentType: String, query: String = "") {
        viewModelScope.launch {
            try {
                // Earlier items are kept when this is a later page, also after an error. Page 1
                // starts from an empty list.
                val currentItems = if (page > 1) loadedItems else listOf()
                val list = getAttemptsUseCase.execute(
                    GetCheckRequiredListUseCase.Arguments(
                        contentType = contentType,
                        parentId = parentId,
                        page = page,
                        search = query
                    )
                )
                // Converting to a set drops items that repeat across pages, relying on the model's
                // equality, and keeps the first occurrence's order.
                val items = (currentItems + list.items).toSet().toList()
                // The module is looked up once, then cached for every later request, even if
                // parentId or contentType changes.
                val moduleUse = module ?: getModulesUseCase.execute(parentId).firstOrNull {
                    it.contentTypes.firstOrNull() == contentType
                }?.let {
                    MaterialAttemptModuleModel(
                        module = it,
                        itemsCount = list.totalCount
                    )
                }?.also {
                    module = it
                } ?: throw IllegalStateException("module for $contentType is unavailable")
                // The count is refreshed on each response because a cached module still holds the
                // total from the first lookup.
                moduleUse.itemsCount = list.totalCount
                loadedItems = items
                attemptListFlow.emit(
                    Result.Success(
                        page = page,
                        module = moduleUse,
                        items = items,
                        isLastPage = page >= list.pages
                    )
                )
            } catch (error: Throwable) {
                // Any failure, including a missing module, replaces the current state; the items
                // loaded earlier stay, so the same page asked for again is added to them.
                attemptListFlow.emit(Result.Error(error))
            }
        }
    }

    sealed class Result {
        class Loading : Result()
        class Error(val throwable: Throwable) : Result()
        class Success(
            val page: Int,
            val module: MaterialAttemptModuleModel,
            val items: List<MaterialAttemptModel>,
            val isLastPage: Boolean,
            val search: String? = null,
        ) : Result()
    }
}
