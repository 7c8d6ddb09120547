/*
 * Requests one page of attempts from MyTeamApiService and maps each attempt to a
 * MaterialAttemptModel with a display name, avatar and formatted date. The paging counts come from
 * the response meta, with defaults when they are absent.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.commonresources.data.api.Image
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.toApiFile
import com.elberex.myteam.data.models.MaterialAttemptModel
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.services.MyTeamApiService

/**
 * One page of the employees' attempts at a material with the given status.
 */
class GetMaterialAttemptListUseCase(
    private val api: MyTeamApiService,
    private val timeFormatter: ElberexTimeHandler,
) : UseCase<GetMaterialAttemptListUseCase.Arguments, GetMaterialAttemptListUseCase.Result>() {

    override suspend fun execute(arguments: Arguments): Result {
        val args = arguments
        val res = api.getMaterialAttemptList(
            args.contentType,
            args.materialId,
            args.status,
            args.onlyMy,
            args.parentId,
            args.page,
        ).success

        // A null success or null attempts list gives an empty page. Attempts without an id or a
        // user id are dropped, and the user is known to be non-null after that check. The name is
        // last name then first name with nulls skipped, so having only a last name gives just
        // that. A missing task id falls back to the requested materialId.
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
                taskId = attempt.taskId ?: args.materialId,
                contentType = args.contentType,
                attemptDate = attempt.answerDate?.let { timeFormatter.getDateWithYY(it) } ?: ""
            )
        } ?: emptyList()
        // Without pagination data, the result reports one page and a total of zero.
        val pages = res?.meta?.pagination?.pagesCount ?: 1
        val totalCount = res?.meta?.pagination?.totalCount ?: 0
        return Result(attempts, totalCount, pages)
    }

    class Arguments(
        val contentType: String,
        val materialId: Int,
        val status: String?,
        val onlyMy: Boolean,
        val parentId: ParentId,
        val page: Int,
    )

    /**
     * totalCount is the server's figure, not items.size; attempts dropped above are not subtracted
     * from it.
     */
    data class Result(
        val items: List<MaterialAttemptModel>,
        val totalCount: Int,
        val pages: Int,
    )
}
