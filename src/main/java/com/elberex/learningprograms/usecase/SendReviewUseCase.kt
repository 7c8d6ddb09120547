package com.elberex.learningprograms.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.CodeException
import com.elberex.learningprograms.services.LearningProgramsApiService

/** Sends the user's rating and comment of a track or program; an error answer throws. */
class SendReviewUseCase(
    private val apiService: LearningProgramsApiService
) : UseCase<SendReviewUseCase.Arguments, Unit>() {

    override suspend fun execute(args: Arguments) {
        val response = apiService.sendReview(args.entityId, args.contentType, args.mark, args.comment)
        response.error?.let { throw CodeException(it.code ?: 0, it.message) }
    }

    class Arguments(
        val entityId: Int,
        val contentType: String,
        val mark: Int,
        val comment: String
    )
}
