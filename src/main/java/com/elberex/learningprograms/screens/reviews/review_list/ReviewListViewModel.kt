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
     * Starts in Loading until the first getData call finishes.
     */
    val dataFlow = MutableStateFlow<Result>(Result.Loading())

    fun getData(entityId: Int,
                contentType: String,
                moduleId: Int,
                page: Int,
                isFinishedEntity: Boolean,
                isFeedbackAvailable: Boolean,
                isAnotherUserFeedbackAvaialable: Boolean) {
        viewModelScope.launch {
            try {
                // Pages after the first append to whatever Success list is already shown; page 1
                // or a non-Success state starts from empty.
                val currentList = if (page > 1) {
                    (dataFlow.value as? Result.Success)?.items ?: emptyList()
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
                dataFlow.emit(
                    Result.Success(
                        page,
                        page >= response.pages,
                        (currentList + response.items).toSet().toList()
                    )
                )
            } catch (t: Throwable) {
                // Any failure replaces the accumulated list, so a later page request after an
                // error restarts from empty.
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
                // The matching review is hidden in place inside the current list, so no new state
                // is emitted; the listener must redraw.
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
