/*
 * Loads the status list for one material through a use case and publishes the outcome in a state
 * flow that starts at Loading. The UI calls request with a type, material id and parent id, then
 * collects stateFlow for a Success with items or an Error with the throwable.
 */
package com.elberex.myteam.screens.materials_tab.material_status_list

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.myteam.data.models.MaterialStatusModel
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.usecase.GetMaterialStatusListUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class MaterialStatusListViewModel(
    private val getMaterialStatusListUseCase: GetMaterialStatusListUseCase,
) : ElberexViewModel() {

    /**
     * Starts at Loading, but request never sets Loading again, so a repeated request leaves the
     * previous Success or Error showing until the new call finishes.
     */
    val stateFlow = MutableStateFlow<Result>(Result.Loading())

    fun request(
        type: String,
        materialId: Int,
        parentId: ParentId,
    ) {
        viewModelScope.launch {
            try {
                val list = getMaterialStatusListUseCase.execute(
                    GetMaterialStatusListUseCase.Argument(type, materialId, parentId)
                )
                stateFlow.emit(Result.Success(list))
            } catch (t: Throwable) {
                t.printStackTrace()
                // Any failure from the use case becomes an Error holding the throwable instead of
                // escaping the coroutine.
                stateFlow.emit(Result.Error(t))
            }
        }
    }

    sealed class Result {
        class Success(val items: List<MaterialStatusModel>) : Result()
        class Error(val t: Throwable) : Result()
        class Loading : Result()
    }
}
