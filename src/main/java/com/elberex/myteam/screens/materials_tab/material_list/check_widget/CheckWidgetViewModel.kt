/*
 * Loads the count of items awaiting a check for a parent id and publishes it as a Loading, Success
 * or Error state in a state flow. Each call to request runs in the view model's coroutine scope.
 */
package com.elberex.myteam.screens.materials_tab.material_list.check_widget

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.usecase.GetCheckCountUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class CheckWidgetViewModel(
    private val getCheckCountUseCase: GetCheckCountUseCase
) : ElberexViewModel() {

    /**
     * This starts as Loading, and request never sets it back to Loading, so a repeated request
     * keeps showing the previous result until the new one is emitted.
     */
    val countFlow: MutableStateFlow<Result> = MutableStateFlow(Result.Loading())

    fun request(parentId: ParentId, previusManagerId: ParentId? = null) {
        viewModelScope.launch {
            try {
                // -1 tells the widget to hide the count when viewing another manager's team
                val count = if(previusManagerId != null) -1 else getCheckCountUseCase.execute(parentId)
                countFlow.emit(Result.Success(count))
            } catch (e: Throwable) {
                // Any failure thrown by the use case is turned into an Error state, so it does not
                // escape the coroutine.
                countFlow.emit(Result.Error(e))
            }
        }
    }

    sealed class Result {
        class Loading :Result()
        class Success(val count: Int) : Result()
        class Error(val throwable: Throwable) : Result()
    }

}
