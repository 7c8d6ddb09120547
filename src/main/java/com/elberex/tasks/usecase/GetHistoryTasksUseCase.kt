/*
 * Fetches one page of answered tasks filtered by category ids and statuses. It maps each server
 * answer into an AnswerModel carrying its task, display status and optional points. When the
 * response has no success body, it returns an empty list with default meta instead of an error.
 */
package com.elberex.tasks.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.toBoolean
import com.elberex.tasks.data.models.AnswerModel
import com.elberex.tasks.data.models.HistoryTaskModel
import com.elberex.tasks.data.models.MetaAnswersModel
import com.elberex.tasks.services.TasksApiService

internal class GetHistoryTasksUseCase(
    private val tasksApiService: TasksApiService
) : UseCase<GetHistoryTasksUseCase.Arguments, GetHistoryTasksUseCase.Result>() {

    internal class Arguments(
        val categoryIds: List<Int>,
        val statuses: List<String>,
        val page: Int
    )

    internal class Result(
        val items: List<AnswerModel>,
        val meta: MetaAnswersModel
    )

    override suspend fun execute(args: Arguments): Result {
        val response = tasksApiService.getAnswersByPage(
            args.categoryIds.toTypedArray(),
            args.page,
            args.statuses.toTypedArray()
        )
        /**
         * Only the presence of a success body decides the branch; a null answers list inside it
         * still yields an empty items list through orEmpty.
         */
        return if (response.success != null) {
            Result(
                items = response.success?.answers?.map {
                    // Any status outside the four known values maps to "none".
                    AnswerModel(
                        id = it.id,
                        // server "refinement" is shown as "rejected"
                        state = when (it.status) {
                            "completed" -> "completed"
                            "failed" -> "failed"
                            "refinement" -> "rejected"
                            "checking" -> "checking"
                            else -> "none"
                        },
                        createdAt = it.createdAt,
                        isComment = it.hasComment.toBoolean(),
                        isShowedComment = it.hasStatusChanged.toBoolean(),
                        task = HistoryTaskModel(
                            id = it.task.id,
                            categoryId = it.task.categoryId,
                            name = it.task.name
                        ),
                        points = when (it.task.isRating) {
                            // Points are built only when the task's isRating flag is exactly 1,
                            // and missing scores count as 0; any other flag value, such as 0 or 2,
                            // gives null points.
                            1 -> AnswerModel.Points(
                                result = it.answerPoints ?: 0,
                                all = it.task.maxPoints ?: 0
                            )
                            else -> null
                        }
                    )
                }.orEmpty(),
                meta = MetaAnswersModel(
                    hasChangedStatuses = response.success.meta.hasChangedStatuses,
                    pagination = response.success.meta.pagination
                )
            )
        } else {
            // The default MetaAnswersModel keeps meta non-null for callers even when the request
            // did not succeed.
            Result(emptyList(), MetaAnswersModel())
        }
    }
}
