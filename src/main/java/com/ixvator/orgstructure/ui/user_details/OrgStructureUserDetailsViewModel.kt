/*
 * Loads one org-structure user on demand: each requestUser call emits a signal, and every active
 * collector of getUserStateFlow fetches that user again and turns the result or failure into a
 * UserState.
 */
package com.ixvator.orgstructure.ui.user_details

import androidx.lifecycle.viewModelScope
import com.ixvator.orgstructure.data.OrgStructureRepository
import com.ixvator.orgstructure.data.model.OrgStructureUserModel
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.services.CodeException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.CancellationException

class OrgStructureUserDetailsViewModel(
    private val orgStructureRepository: OrgStructureRepository
) : ElberexViewModel() {

    /**
     * Has no replay and no buffer, so a signal emitted while nothing collects getUserStateFlow is
     * dropped and triggers no load.
     */
    private val requestFlow = MutableSharedFlow<Unit>()

    fun requestUser() {
        viewModelScope.launch {
            requestFlow.emit(Unit)
        }
    }

    fun getUserStateFlow(id: Int): Flow<UserState> = requestFlow.map {
        try {
            val model = orgStructureRepository.getUser(id)
            UserState(user = model)
        } catch (e: Throwable) {
            // Rethrown so that cancelling the collector stops the flow instead of becoming an
            // error state.
            if (e is CancellationException) throw e
            e.printStackTrace()
            when (e) {
                is CodeException -> when (e.code) {
                    // Code 13001 yields a state with neither user nor error, which is distinct
                    // from a failure.
                    13001 -> UserState(error = null)
                    else -> UserState(error = e)
                }
                else -> UserState(error = e)
            }
        }
    }

    data class UserState(
        val user: OrgStructureUserModel? = null,
        val error: Throwable? = null
    )

}
