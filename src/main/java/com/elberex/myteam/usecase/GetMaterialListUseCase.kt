/*
 * Fetches one page of materials from the API and turns each returned item into a
 * MaterialItemModel, returning the items along with the total page count. Only the first requested
 * content type is sent to the API, but the whole list decides how progress is built. Any missing
 * field in the response becomes 0 or an empty string. The deadline counts add together the
 * learning program and learning track figures, so an item that has only one of them still gets a
 * total.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.myteam.data.models.MaterialItemModel
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.services.MyTeamApiService

class GetMaterialListUseCase(private val api: MyTeamApiService) : UseCase<GetMaterialListUseCase.Arguments, GetMaterialListUseCase.Result>() {

    override suspend fun execute(args: Arguments): Result {
        // Only the first content type is passed to the API; if the list is empty, an empty string
        // is sent as the type.
        val r = api.getMaterials(
            args.page,
            args.moduleId,
            args.contentTypes.firstOrNull() ?: "",
            args.parentId,
            args.query
        )

        val items = r.success?.map {
            MaterialItemModel(
                it.id,
                convertDtoTypeToModelType(it.type ?: ""),
                it.name ?: "",
                when {
                    // For task content the first two progress slots are fixed at 0, and the other
                    // two carry the accepted and assigned counts taken straight from the response.
                    args.contentTypes.contains("task") -> {
                        MaterialItemModel.Progress(
                            0,
                            0,
                            it.progress?.accepted ?: 0,
                            it.progress?.assigned ?: 0
                        )
                    }
                    else -> {
                        // For other content the fourth value is a computed total. For example,
                        // notStarted 2, fail 1 and success 3 give 6.
                        MaterialItemModel.Progress(
                            it.progress?.notStarted ?: 0,
                            it.progress?.fail ?: 0,
                            it.progress?.success ?: 0,
                            (it.progress?.notStarted ?: 0) + (it.progress?.fail
                                ?: 0) + (it.progress?.success ?: 0)
                        )
                    }
                },
                MaterialItemModel.Module(it.moduleId, it.moduleName ?: ""),
                MaterialItemModel.Deadline(
                    (it.learningProgram?.deadlineCompletion?.approaching ?: 0) + (it.learningTrack?.deadlineCompletion?.approaching
                        ?: 0),
                    (it.learningProgram?.deadlineCompletion?.overdue ?: 0) + (it.learningTrack?.deadlineCompletion?.overdue
                        ?: 0)
                )
            )
        } ?: listOf()
        // If the response has no success list, the result is an empty list. If pagination metadata
        // is missing, the page count is 1.
        return Result(items, r.meta?.pagination?.pagesCount ?: 1)
    }

    /**
     * Приводит тип материала из ответа API к типу модели
     */
    private fun convertDtoTypeToModelType(type: String): String {
        // Plural API names become model names: "tasks" turns into "task" and "learning_track"
        // turns into "trajectory". Unknown types pass through unchanged.
        return when (type) {
            "interviews", "events", "tests" -> type
            "learning_program" -> "learning_programs"
            "learning_track" -> "trajectory"
            "tasks" -> "task"
            else -> type
        }
    }

    data class Arguments(val page: Int, val moduleId: Int, val contentTypes: List<String>, val parentId: ParentId, val query: String)
    data class Result(val items: List<MaterialItemModel>, val pages: Int)
}
