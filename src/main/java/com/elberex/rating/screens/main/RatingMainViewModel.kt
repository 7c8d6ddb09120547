/*
 * Drives a rating screen: request loads the rating list, picks one rating, emits its conditions
 * and then pushes the rating into a private shared flow that the user page, top users and header
 * flows are built from. Failures are not thrown to the caller; they are emitted on errorFlow as
 * CodeException codes. The shared flows have no replay, so collectors must subscribe before
 * request emits or they miss the values. onSelectRating stores the choice in the repository and
 * re-runs request without an id, so that stored selection is used.
 */
package com.elberex.rating.screens.main

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.paging.PagedSource
import com.elberex.core.services.CodeException
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.rating.data.RatingRepository
import com.elberex.rating.data.models.RatingModel
import com.elberex.rating.data.models.RatingUserModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch

class RatingMainViewModel(
        private val repository: RatingRepository,
        private val moduleProvider: ModuleDescriptionProvider,
        private val isNewMenuProvider: IsNewEntityRepository
) : ElberexViewModel() {

    /**
     * Each emission re-runs the repository calls in every flow derived from it, once per
     * collector.
     */
    private val ratingFlow = MutableSharedFlow<RatingModel>()
    val conditionsFlow = MutableSharedFlow<String>()
    val errorFlow = MutableSharedFlow<Throwable>()
    val ratingListFlow = MutableSharedFlow<List<RatingModel>>()
    val toolbarState = MutableSharedFlow<ToolbarState>()

    fun requestToolbar(moduleId: Int) {
        viewModelScope.launch {
            // With no module description nothing is emitted and the toolbar keeps its previous
            // state.
            val module = moduleProvider.getModuleDescription(moduleId) ?: return@launch
            val hasIsNew = isNewMenuProvider.hasIsNew()
            toolbarState.emit(ToolbarState(module.title.orEmpty(), hasIsNew))
        }
    }

    /**
     * Produces a new paging flow for each selected rating, so the collector should switch to the
     * latest inner flow.
     */
    fun getUserRatingPageFlow(): Flow<Flow<PagedSource.ResultPage<Int, RatingUserModel>>> {
        return ratingFlow.map { rating ->
            repository.getPageFlow(rating.id.ratingId, rating.id.isMyTeam)
        }.flowOn(Dispatchers.IO)
    }

    fun getTopUserRatingFlow(): Flow<List<RatingUserModel>> {
        return ratingFlow.transform { rating ->
            val topUserRating = repository.getTopUserRating(rating.id.ratingId, rating.id.isMyTeam)
            // An empty top list reports NO_USERS but is still emitted, so the screen is cleared
            // rather than showing the previous rating's users.
            if (topUserRating.isEmpty()) {
                errorFlow.emit(CodeException(ErrorCodes.NO_USERS))
            }
            emit(topUserRating)
        }
    }

    fun request(ratingId: RatingModel.RatingId?, showFirstAvailable: Boolean = true) {
        viewModelScope.launch {
            try {
                val list = repository.getRatingList()
                // The first list item is a fallback only when showFirstAvailable is set.
                var selectedRating = if (showFirstAvailable && list.isNotEmpty()) list.first() else null
                // Aborts only when the requested id is absent and there is no fallback. For
                // example, showFirstAvailable false with the id missing gives RATING_UNAVAILABLE,
                // and an empty list with showFirstAvailable true gives NETWORK.
                if (list.find { rating -> rating.id == ratingId } == null && selectedRating == null) {
                    if (showFirstAvailable) {
                        errorFlow.emit(CodeException(ErrorCodes.NETWORK))
                    } else {
                        errorFlow.emit(CodeException(ErrorCodes.RATING_UNAVAILABLE))
                    }
                    return@launch
                }
                // An explicit id wins over the selection stored in the repository.
                val selected = ratingId ?: repository.getSelectedRating()
                if (selected != null) {
                    // keep the first available rating when the selected one is not in the list
                    selectedRating = list.find {
                        it.id == selected
                    } ?: selectedRating
                }
                // The list is emitted even if no rating resolves below.
                ratingListFlow.emit(list)
                if (selectedRating == null) {
                    errorFlow.emit(CodeException(ErrorCodes.NETWORK))
                    return@launch
                }
                val conditions = repository.getConditions(selectedRating.id.ratingId)
                conditionsFlow.emit(conditions)
                // Emitted last, so the conditions arrive before the derived flows refresh.
                ratingFlow.emit(selectedRating)
            } catch (e: Throwable) {
                // Any repository failure in the steps above is reported as NETWORK.
                errorFlow.emit(CodeException(ErrorCodes.NETWORK))
            }
        }
    }

    fun onSelectRating(ratingId: RatingModel.RatingId) {
        this.viewModelScope.launch {
            repository.setSelectedRating(ratingId.ratingId, ratingId.isMyTeam)
            // Passing null makes request fall back to the selection just stored.
            request(null)
        }
    }

    fun getHeaderInfoFlow(): Flow<HeaderInfo> {
        // Emits only once both flows have emitted, then on every change of either. canChangeRating
        // is true only when there are two or more ratings.
        return ratingFlow.combine(ratingListFlow) { ratingModel, list ->
            val usersCount = try {
                repository.getUsersCount(ratingModel.id.ratingId, ratingModel.id.isMyTeam)
            } catch (e: Throwable) {
                e.printStackTrace()
                errorFlow.emit(CodeException(ErrorCodes.NETWORK))
                // On failure the header is still emitted, with a user count of 0.
                0
            }
            return@combine HeaderInfo(ratingModel, list.size > 1, usersCount)
        }.flowOn(Dispatchers.IO)
    }

    class HeaderInfo(val rating: RatingModel, val canChangeRating: Boolean, val userCount: Int)

    class ErrorCodes {
        companion object {
            const val NONE = 0
            const val NETWORK = 1
            const val NO_USERS = 2
            const val RATING_UNAVAILABLE = 3
        }
    }

    class ToolbarState(val title: String, val isNew: Boolean)
}
