/*
 * Loads one page of material attempts for a content type and parent, filtered by a search string,
 * and turns each API attempt into a MaterialAttemptModel with a joined name, an avatar image and a
 * formatted date. Pagination metadata supplies the total and page counts, which fall back to
 * defaults when absent.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.commonresources.data.api.Image
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.toApiFile
import com.elberex.myteam.data.models.MaterialAttemptModel
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.services.MyTeamApiService

class GetCheckRequiredListUseCase(
    private val api: MyTeamApiService,
    private val timeFormatter: ElberexTimeHandler
) : UseCase<GetCheckRequiredListUseCase.Arguments, GetCheckRequiredListUseCase.Result>() {

    override suspend fun execute(args: Arguments): Result {
        val res = api.getMaterialAttemptList(
            args.contentType,
            null,
            null,
            true,
            args.parentId,
            args.page,
            search = args.search
        ).success

        // Attempts with no id or no user id are dropped. Other gaps get defaults: an empty task
        // name, taskId -1 and an empty date. A user with last name "Lee" and no first name gets
        // userName "Lee", because listOfNotNull skips the null before the join.
        val attempts = res?.attempts?.mapNotNull { attempt ->
            MaterialAttemptModel(
                requestId = attempt.id ?: return@mapNotNull null,
                userId = attempt.user?.id ?: return@mapNotNull null,
                userName = listOfNotNull(
                    attempt.user.lastName,
                    attempt.user.firstName
                ).joinToString(" "),
                taskName = attempt.taskName ?: "",
                userAvatar = Image(attempt.user.avatar?.toApiFile()),
                taskId = attempt.taskId ?: -1,
                contentType = args.contentType,
                attemptDate = attempt.answerDate?.let { timeFormatter.getDateWithYY(it) } ?: ""
            )
        } ?: emptyList()
        // With no body or no pagination, the result is an empty list, totalCount 0 and pages 1.
        val pages = res?.meta?.pagination?.pagesCount ?: 1
        val totalCount = res?.meta?.pagination?.totalCount ?: 0
        return Result(attempts, totalCount, pages)
    }

    class Arguments(
        val contentType: String,
        val parentId: ParentId,
        val page: Int,
        val search: String
    )

    data class Result(
        val items: List<MaterialAttemptModel>,
        val totalCount: Int,
        val pages: Int
    )
}
