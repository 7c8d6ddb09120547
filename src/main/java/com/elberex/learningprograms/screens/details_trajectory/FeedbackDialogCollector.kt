/*
 * Opens the review dialog through the screen's view model the first time a ReviewUiModel arrives.
 * A shared Boolean reference acts as a once-only guard, so later emissions are ignored while it
 * stays true.
 */
package com.elberex.learningprograms.screens.details_trajectory

import com.elberex.learningprograms.screens.details_trajectory.model.ReviewUiModel

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

internal class FeedbackDialogCollector(

    private val feedbackDialogShown: Ref.BooleanRef,
    private val screen: TrajectoryDetailsScreen,
    private val args: TrajectoryDetailsScreen.Arguments

) : FlowCollector<ReviewUiModel> {

    override suspend fun emit(model: ReviewUiModel) {
        if (!feedbackDialogShown.element) {
            // Program, content type and feedback flags come from the model; only moduleId comes
            // from the screen arguments.
            screen.viewModel.showReviewDialog(
                programId = model.id,
                moduleId = args.moduleId,
                contentType = model.contentType,
                reviewCount = model.reviewCount,
                isFinishedEntity = model.isFinished,
                isFeedbackAvailable = model.isFeedbackAvailable,
                isFeedbackCommentAvailable = model.isFeedbackCommentAvailable,
                isAnotherUserFeedbackAvailable = model.isAnotherFeedbackAvailable,
                isNewReview = model.isNewReview,
            )
            // Set only after showReviewDialog returns; whoever owns the reference can reset it to
            // allow another dialog.
            feedbackDialogShown.element = true
        }
    }
}
