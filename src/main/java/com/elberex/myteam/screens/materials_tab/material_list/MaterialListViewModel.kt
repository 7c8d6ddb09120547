package com.elberex.myteam.screens.materials_tab.material_list

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.myteam.data.models.FilterModel
import com.elberex.myteam.data.models.MaterialItemModel
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.usecase.GetMaterialListUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Publishes a single Result state; each load call launches its own coroutine, and the last to emit
 * wins.
 */
internal class MaterialListViewModel(private val getMaterialListUseCase: GetMaterialListUseCase): ElberexViewModel() {

    val materialListFlow = MutableStateFlow<Result>(Result.Loading())

    /** The items of the pages loaded so far; an Error leaves them for the page asked for again. */
    private var loadedItems = emptyList<MaterialItemModel>()

    fun load(
        page: Int,
        moduleId: Int,
        contentTypes: List<String>,
        parentId: ParentId,
        search: String? = null
    ) {

        viewModelScope.launch {
            try {

                // Only page 2 and later append to the items already loaded, also after an Error;
                // page 1 starts from an empty list, so a new search or filter replaces the list.
                val items = if (page > 1) loadedItems else emptyList()

                val result = getMaterialListUseCase.execute(GetMaterialListUseCase.Arguments(
                    page = page,
                    parentId = parentId,
                    moduleId = moduleId,
                    contentTypes = contentTypes,
                    query = search ?: "",
                ))

                // toSet().toList() drops items equal to one already loaded while keeping
                // first-seen order, so overlapping pages don't show duplicates. isLastPage is true
                // once page reaches the reported page count, e.g. page 3 of 3.
                loadedItems = (items + result.items).toSet().toList()
                materialListFlow.emit(Result.Success(
                    page = page,
                    items = loadedItems,
                    isLastPage = page >= result.pages,
                    filter = null,
                    search = search
                ))
            } catch (e: Throwable) {
                // Any failure, including one on a later page, replaces the state; the items
                // already loaded stay, so the same page asked for again is added to them.
                materialListFlow.emit(Result.Error(e))
            }
        }
    }

    sealed class Result {
        class Loading: Result()
        class Error(val throwable: Throwable): Result()
        class Success(
            val page: Int,
            val items: List<MaterialItemModel>,
            val isLastPage: Boolean,
            val filter: FilterModel?,
            val search: String?
        ): Result()
    }

}
