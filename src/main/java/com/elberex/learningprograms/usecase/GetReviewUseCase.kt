/*
 * Fetches the current user's review of one entity from the learning-programs API and wraps it in a
 * ReviewModel. Some fields are set by this code rather than read from the response.
 */
package com.elberex.learningprograms.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.data.user.UserStorage
import com.elberex.learningprograms.data.api.response.FeedbackSingleResponse
import com.elberex.learningprograms.data.models.ReviewModel
import com.elberex.learningprograms.services.LearningProgramsApiService

class GetReviewUseCase(
        private val userStorage: UserStorage,
        private val learningProgramsApiService: LearningProgramsApiService
) : UseCase<GetReviewUseCase.Arguments, GetReviewUseCase.Result>() {
    /**
     * The success payload is cast to FeedbackSingleResponse. Any other type throws
     * ClassCastException out of execute.
     */
    override suspend fun execute(args: Arguments): Result {
        return learningProgramsApiService
                .getCurrentUserReview(args.entityId, args.contentType)
                .success
                .let { it as FeedbackSingleResponse }
                .feedback
                .let {
                    // entityId is copied from the arguments, not from the response. isLatest is
                    // always true and isFeedbackAvailable is always false.
                    // isAnotherUserFeedbackAvailable passes through from the caller unchanged.
                    Result(
                            ReviewModel(
                                    id = it.id,
                                    entityId = args.entityId,
                                    userId = it.userId,
                                    isLatest = true,
                                    userName = it.userName,
                                    mark = it.mark,
                                    status = it.status,
                                    comment = it.comment,
                                    image = it.image,
                                    createdAt = it.createdAt,
                                    updatedAt = it.updatedAt,
                                    isFeedbackAvailable = false,
                                    isAnotherUserFeedbackAvailable = args.isAnotherUserFeedbackAvailable
                            )
                    )
                }
    }

    /**
     * Only entityId and contentType are sent to the API. The boolean is copied into the result.
     */
    class Arguments(
            val entityId: Int,
            val contentType: String,
            val isAnotherUserFeedbackAvailable: Boolean
    )

    class Result(
            val data: ReviewModel
    )
}
