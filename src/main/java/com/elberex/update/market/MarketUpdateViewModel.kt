/*
 * Holds the market variant of the update state. request runs the update use case and, on success,
 * stores the returned URL as the state's link, or on failure stores the throwable in error. A
 * later update click copies the stored link into openLink for observers to act on.
 */
package com.elberex.update.market

import com.elberex.core.experemental.screens.viewmodel.edit
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.experemental.usecase.onFailure
import com.elberex.core.experemental.usecase.onSuccess
import com.elberex.update_common.data.UpdateState
import com.elberex.update_common.usecase.GetUpdateUseCase
import com.elberex.update_common.viewmodel.UpdateViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class MarketUpdateViewModel(
    private val getUpdate: GetUpdateUseCase
) : UpdateViewModel() {

    private val updateStateFlow = MutableStateFlow<UpdateState.Market>(UpdateState.Market())

    override val updateState: StateFlow<UpdateState> = updateStateFlow
    override val openLink: MutableStateFlow<String?> = MutableStateFlow(null)
    override val error: MutableStateFlow<Throwable?> = MutableStateFlow(null)

    override fun request() {
        getUpdate.invoke(Unit).onSuccess { response ->
            updateStateFlow.edit {
                copy(link = response.url)
            }
        }.onFailure {
            error.value = it
        }
    }

    override fun onUpdateClick() {
        // Before any successful request, this publishes whatever link the default
        // UpdateState.Market holds.
        openLink.value = updateStateFlow.value.link
    }
}
