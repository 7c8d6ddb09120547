package com.elberex.complain.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.complain_api.data.ComplainRepository

/**
 * Sends the user's report on a comment or review: what it is on (the entity and the comment),
 * the chosen reason and, for "other", the user's own text.
 */
class AddComplainUseCase(
    private val repository: ComplainRepository
) : UseCase<AddComplainUseCase.Arguments, Unit>() {

    class Arguments(
        val entityType: String,
        val entityId: Int,
        val commentType: String,
        val commentId: Int,
        val reasonValue: String,
        val reasonText: String
    )

    override suspend fun execute(args: Arguments) {
        repository.addComplain(
            args.entityType,
            args.entityId,
            args.commentType,
            args.commentId,
            args.reasonValue,
            args.reasonText
        )
    }
}
