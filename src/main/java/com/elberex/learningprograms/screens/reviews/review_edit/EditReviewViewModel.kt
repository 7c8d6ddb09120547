/*
 * Loads a user's review and sends a new one through two use cases, each in its own coroutine in
 * viewModelScope, and reports every step on one shared state flow. A load goes Loading, then
 * Success or Error; a send goes to SendSuccess or Error with no Loading step.
 */
package com.elberex.learningprograms.screens.reviews.review_edit

import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.learningprograms.data.models.ReviewModel
import com.elberex.learningprograms.usecase.GetReviewUseCase
import com.elberex.learningprograms.usecase.SendReviewUseCase
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The review editor: loads the user's review of a track or program, and sends the new one.
 */
class EditReviewViewModel(
    private val sendReviewUseCase: SendReviewUseCase,
    private val getReviewUseCase: GetReviewUseCase
) : ElberexViewModel() {

    /**
     * Starts at Loading, so a collector sees progress before the first load. Both calls write here
     * and only the latest value is kept, so a send's result replaces the loaded review.
     */
    val dataFlow = MutableStateFlow<Result>(Result.Loading())

    fun getReviewData(entityId: Int, contentType: String, isAnotherUserFeedbackAvailable: Boolean) {
        viewModelScope.launch {
            try {
                dataFlow.emit(Result.Loading())
                val review = getReviewUseCase.execute(
                    GetReviewUseCase.Arguments(entityId, contentType, isAnotherUserFeedbackAvailable)
                )
                dataFlow.emit(Result.Success(review.data))
            } catch (t: Throwable) {
                dataFlow.emit(Result.Error(t))
            }
        }
    }

    fun sendReview(entityId: Int, contentType: String, mark: Int, comment: String) {
        viewModelScope.launch {
            try {
                sendReviewUseCase.execute(SendReviewUseCase.Arguments(entityId, contentType, mark, comment))
                // Reached only when execute returns without throwing, and carries no data.
                dataFlow.emit(Result.SendSuccess())
            } catch (t: Throwable) {
                dataFlow.emit(Result.Error(t))
            }
        }
    }

    sealed class Result {
        class Loading : Result()
        class Success(val data: ReviewModel) : Result()
        class SendSuccess : Result()
        class Error(val t: Throwable) : Result()
    }
}
