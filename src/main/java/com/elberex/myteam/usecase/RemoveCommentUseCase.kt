/*
 * Deletes a task comment by passing the attempt, comment and parent ids unchanged to the API
 * service's removeTaskComment and returning nothing.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.services.MyTeamApiService

class RemoveCommentUseCase(
    val api: MyTeamApiService,
) : UseCase<RemoveCommentUseCase.Arguments, Unit>() {

    override suspend fun execute(args: Arguments) {
        api.removeTaskComment(attemptId = args.attemptId, commentId = args.commentId, parentId = args.parentId)
    }

    class Arguments(val attemptId: Int, val commentId: Int, val parentId: ParentId)
}
