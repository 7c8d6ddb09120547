/*
 * Loads track details and reward-button availability on demand, and reports whether an update
 * exists. Collectors of getTrackDetails and getRewardButton listen to one shared trigger, and each
 * request call makes every active collector fetch again. The trigger keeps no replay, so
 * collection must start before request is called or that emission is lost. requestHasUpdate works
 * apart from this trigger and publishes on hasUpdateFlow.
 */
package com.elberex.myteam.screens.materials_tab.track_details

import androidx.lifecycle.viewModelScope
import com.elberex.auth_api.usecase.HasUpdateUseCase
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.data.models.TrackDetailsModel
import com.elberex.myteam.services.MyTeamApiService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class TrackDetailsViewModel(
    private val repository: MyTeamApiService,
    private val moduleRepository: ModuleAvailabilityProvider,
    private val hasUpdateUseCase: HasUpdateUseCase
) : ElberexViewModel() {

    /**
     * Carries no data; each emission only tells collectors to reload.
     */
    private val requestFlow = MutableSharedFlow<Unit>()

    val hasUpdateFlow = MutableSharedFlow<Boolean>()

    fun getTrackDetails(
        trackId: Int,
        userId: Int,
        parentId: ParentId
    ): Flow<TrackDetailsModel?> {
        // The arguments are captured here, so every trigger repeats the fetch for the same track,
        // user and parent.
        return requestFlow.map {
            repository.getUserTrackDetails(
                trackId,
                userId,
                parentId
            )
        }
    }

    fun request() {
        viewModelScope.launch {
            requestFlow.emit(Unit)
        }
    }

    fun getRewardButton(): Flow<Boolean> {
        // Re-evaluated on every request
        return requestFlow.map {
            moduleRepository.isRewardsAvailable()
        }
    }

    fun requestHasUpdate() {
        viewModelScope.launch {
            val hasUpdate = try {
                hasUpdateUseCase.execute(Unit)
            } catch (e: Throwable) {
                false
            }
            hasUpdateFlow.emit(hasUpdate)
        }
    }
}
