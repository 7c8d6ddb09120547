/*
 * Loads one page of a track's or program's reviews and turns it into list items: a summary head on
 * page 1, then the reviews. The current user's id and the complaints stored for the entity decide
 * which review is the user's own and which are hidden.
 */
package com.elberex.learningprograms.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.complain_api.data.ComplainRepository
import com.elberex.core.data.user.UserStorage
import com.elberex.core.services.CodeException
import com.elberex.learningprograms.data.models.CommonReviewModel
import com.elberex.learningprograms.data.models.ReviewHeadModel
import com.elberex.learningprograms.data.models.ReviewModel
import com.elberex.learningprograms.services.LearningProgramsApiService

/**
 * A page of the reviews of a track or program. The first page starts with the summary head; the
 * current user's review comes first among the reviews, and reviews the user complained about are
 * hidden.
 */
class GetReviewListUseCase(
    private val apiService: LearningProgramsApiService,
    private val userStorage: UserStorage,
    private val complainRepository: ComplainRepository
) : UseCase<GetReviewListUseCase.Arguments, GetReviewListUseCase.Result>() {

    override suspend fun execute(args: Arguments): Result {
        val response = apiService.getReviewList(args.entityId, args.contentType, args.moduleId, args.page)
        // An error answer throws CodeException, with code 0 when the error has none.
        response.error?.let { throw CodeException(it.code ?: 0, it.message) }
        // An answer with neither an error nor a success part also throws.
        val data = response.success ?: throw IllegalStateException("No reviews in the answer")
        val userId = userStorage.getUser().id
        // Only complaints whose message type is "review" count; their message ids form the set.
        val complained = complainRepository.getComplains(args.contentType, args.entityId)
            .filter { it.messageType == "review" }
            .map { it.messageId }
            .toSet()
        // sortedByDescending keeps order among equal keys, so the user's review comes first and
        // the rest stay in server order.
        val reviews = data.feedbackList.map {
            ReviewModel(
                id = it.id,
                entityId = args.entityId,
                userId = it.userId,
                isLatest = false,
                userName = it.userName,
                mark = it.mark,
                status = it.status,
                comment = it.comment,
                image = it.image,
                createdAt = it.createdAt,
                updatedAt = it.updatedAt,
                isFeedbackAvailable = args.isFeedbackAvailable,
                isAnotherUserFeedbackAvailable = args.isAnotherUserFeedbackAvailable,
                isCurrentUser = it.userId == userId
            ).apply { hided = it.userId in complained }
        }.sortedByDescending { it.isCurrentUser }
        val items = mutableListOf<CommonReviewModel>()
        // Page 1 and any lower page number get the head.
        if (args.page <= 1) {
            val own = reviews.firstOrNull { it.isCurrentUser }
            val meta = data.feedbackMeta
            // userHasFeedback is the text "true" only when the user's own review has a non-blank
            // comment. The allocation holds one entry for each mark from 1 to 5, looked up by its
            // string key. Example: marks {"5": 3} give counts 0, 0, 0, 0, 3.
            items += ReviewHeadModel(
                isPassedProgram = args.isFinishedEntity,
                isFeedbackAvailable = args.isFeedbackAvailable,
                isUserCommented = own != null,
                userHasFeedback = (!own?.comment.isNullOrBlank()).toString(),
                averageMark = (meta?.averageMark ?: 0.0).toFloat(),
                count = meta?.count ?: 0,
                allocation = (1..5).map { mark -> ReviewHeadModel.Allocation(mark, meta?.marks?.get(mark.toString()) ?: 0) }
            )
        }
        items += reviews
        // With no pagination in the answer, the requested page is reported as the page count.
        return Result(data.meta?.pagination?.pagesCount ?: args.page, items)
    }

    class Arguments(
        val entityId: Int,
        val contentType: String,
        val moduleId: Int,
        val page: Int,
        val isFinishedEntity: Boolean,
        val isFeedbackAvailable: Boolean,
        val isAnotherUserFeedbackAvailable: Boolean
    )

    class Result(val pages: Int, val items: List<CommonReviewModel>)
}
