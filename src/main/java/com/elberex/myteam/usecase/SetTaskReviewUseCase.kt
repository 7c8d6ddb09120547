/*
 * Sends a reviewer's verdict on a task answer to the API service and returns the service's
 * ResponseDto<Boolean> to the caller unchanged.
 */
package com.elberex.myteam.usecase

import com.elberex.common_api.data.network.ResponseDto
import com.elberex.common_utils.usecase.UseCase
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.data.models.TaskAnswerReviewModel
import com.elberex.myteam.services.MyTeamApiService

class SetTaskReviewUseCase(
    private val api: MyTeamApiService
) : UseCase<SetTaskReviewUseCase.Argument, ResponseDto<Boolean>>() {

    /**
     * Arguments go by name, and contentType is passed as the service's materialType parameter.
     */
    override suspend fun execute(args: Argument): ResponseDto<Boolean> =
        api.sendTaskAnswerReview(
            parentId = args.parentId,
            materialType = args.contentType,
            attemptId = args.attemptId,
            status = args.status,
            fields = args.fields,
            comment = args.comment
        )

    /**
     * fields holds the per-field review entries sent with the overall status and comment.
     */
    class Argument(
        val parentId: ParentId,
        val contentType: String,
        val attemptId: Int,
        val status: String,
        val comment: String,
        val fields: List<TaskAnswerReviewModel>,
    )
}
