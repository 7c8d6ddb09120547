/*
 * Loads reviews page by page through GetReviewListUseCase and publishes Loading, Success or Error
 * states on dataFlow for the screen to collect. getData runs each request in viewModelScope,
 * merges the page into loadedItems and emits the whole accumulated list along with whether this
 * page is the last. showReviewActionsDialog opens an action dialog that leads to a complaint
 * dialog. When the complaint completes, it marks that user's review hidden inside the current
 * Success list and calls back so the screen can redraw.
 */
package com.elberex.learningprograms.screens.reviews.review_list

import androidx.lifecycle.viewModelScope
import com.elberex.complain_api.ComplainFeatureApi
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.learningprograms.data.models.CommonReviewModel
import com.elberex.learningprograms.data.models.ReviewModel
import com.elberex.learningprograms.screens.reviews.action_review_dialog.ActionReviewDialog
import com.elberex.learningprograms.usecase.GetReviewListUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class ReviewListViewModel(
    private val getReviewListUseCase: GetReviewListUseCase,
    private val complainFeatureApi: ComplainFeatureApi
) : ElberexViewModel() {

    /**
     * Starts as Loading, and getData never emits Loading again, so each later request goes
     * straight from the last Success or Error to its own result.
     */
    val dataFlow = MutableStateFlow<Result>(Result.Loading())

    /** The items of the pages loaded so far; an Error leaves them for the page asked for again. */
    private var loadedItems = emptyList<CommonReviewModel>()

    fun getData(entityId: Int,
                contentType: String,
                moduleId: Int,
                page: Int,
                isFinishedEntity: Boolean,
                isFeedbackAvailable: Boolean,
                isAnotherUserFeedbackAvaialable: Boolean) {
        viewModelScope.launch {
            try {
                // Pages after the first append to the items loaded so far, also after an Error;
                // page 1 starts from empty.
                val currentList = if (page > 1) {
                    loadedItems
                } else {
                    emptyList()
                }
                val response = getReviewListUseCase.execute(
                    GetReviewListUseCase.Arguments(
                        entityId,
                        contentType,
                        moduleId,
                        page,
                        isFinishedEntity,
                        isFeedbackAvailable,
                        isAnotherUserFeedbackAvaialable
                    )
                )
                // Converting to a set keeps one copy of items equal under their equals, at the
                // first position, so a repeated page does not duplicate entries; for example, [a,
                // b] plus [b, c] gives [a, b, c].
                loadedItems = (currentList + response.items).toSet().toList()
                dataFlow.emit(
                    Result.Success(
                        page,
                        page >= response.pages,
                        loadedItems
                    )
                )
            } catch (t: Throwable) {
                // A failure replaces the state, but the items loaded so far stay, so the same page
                // asked for again is added to them.
                dataFlow.emit(Result.Error(t))
            }
        }
    }

    fun showReviewActionsDialog(entityId: Int, userId: Int, updateListener: () -> Unit) {
        dialog(ActionReviewDialog(actionListener = {

            dialog(complainFeatureApi.complainDialog("trajectory", entityId, "review",userId) {
                (dataFlow.value as? Result.Success)?.items
                    ?.filterIsInstance<ReviewModel>()
                    ?.find { it.userId == userId }?.hided = true
                updateListener.invoke()
            })
        }))
    }

    sealed class Result {

        class Loading : Result()

        class Success(
            val page: Int,
            val isLastPage: Boolean,
            val items: List<CommonReviewModel>
        ) : Result()

        class Error(val t: Throwable) : Result()

    }


}
