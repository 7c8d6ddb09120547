/*
 * Fetches tasks from the server and turns the responses into TaskModel and FieldModel. getPageFlow
 * wraps the paged endpoint in a PagedSource that starts at page 1, and getTaskResponse fetches a
 * single task. Both throw CodeException as soon as a response carries an error, before any
 * mapping. Integer flags from the server are true only when they equal 1, and string type codes
 * become sealed types, with unknown or null codes taking a default.
 */
package com.elberex.tasks.services

import com.elberex.common_api.data.model.ImageModel
import com.elberex.core.paging.PagedSource
import com.elberex.core.services.CodeException
import com.elberex.tasks.data.api.response.FieldDto
import com.elberex.tasks.data.api.response.TaskDto
import com.elberex.tasks.data.api.response.TaskResponseDto
import com.elberex.tasks.data.model.FieldModel
import com.elberex.tasks.data.model.TaskModel
import kotlinx.coroutines.flow.Flow
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Tasks from the server: the pages of the tasks list (by category) and a task with its fields.
 */
@Singleton
class TaskRepository @Inject constructor(
    private val apiService: TasksApiService
) {

    /** Pages of the tasks of [categoryIds] (all tasks when empty), from page 1. */
    fun getPageFlow(categoryIds: List<Int>): Flow<PagedSource.ResultPage<Int, TaskModel>> =
        PagedSource<Int, TaskModel>(1) { page ->
            val response = apiService.getTasksByPage(categoryIds.toTypedArray(), page)
            // An error without a code is reported with code 0.
            response.error?.let { throw CodeException(it.code ?: 0, it.message) }
            val tasks = response.success
            // Missing pagination counts as one page, so paging stops after page 1. With pagesCount
            // 3, page 1 gets next 2 and no prev, and page 3 gets prev 2 and no next.
            val pagesCount = tasks?.meta?.pagination?.pagesCount ?: 1
            PagedSource.Page(
                items = tasks?.tasks.orEmpty().map { toModel(it) },
                next = if (page < pagesCount) page + 1 else null,
                prev = if (page > 1) page - 1 else null
            )
        }.getFlow()

    /**
     * The task with its fields. With [multipleDraftIsEnabled] off a task whose answers limit is
     * reached still opens its fields only to show the limit.
     */
    suspend fun getTask(taskId: Int, multipleDraftIsEnabled: Boolean): TaskModel =
        toModel(getTaskResponse(taskId).task)

    suspend fun getTaskResponse(taskId: Int): TaskResponseDto {
        val response = apiService.getTaskById(taskId)
        response.error?.let { throw CodeException(it.code ?: 0, it.message) }
        // A response with neither an error nor a success body is also a CodeException, with code 0
        // and no message.
        return response.success ?: throw CodeException(0, null)
    }

    /** How many sent answers were returned for rework. */
    suspend fun getImprovementCount(): Int = apiService.getImprovementCount().success?.count ?: 0

    /**
     * Points exist only for rated tasks, and a missing maxPoints gives 0. Missing text fields
     * become "" and missing fields an empty list.
     */
    fun toModel(dto: TaskDto): TaskModel = TaskModel(
        id = dto.id,
        name = dto.name.orEmpty(),
        description = dto.description.orEmpty(),
        categoryId = dto.categoryId,
        image = dto.image?.let { ImageModel(it) },
        isFavorite = dto.isFavorite == 1,
        isNew = dto.isNew == 1,
        isLimitReached = dto.isAnswersLimitReached == 1,
        points = if (dto.isRating == 1) TaskModel.Points(dto.maxPoints ?: 0) else null,
        fields = dto.fields.orEmpty().map { toModel(it) },
        completion = toCompletion(dto),
        geolocation = dto.geolocation?.let {
            // Each geolocation flag is true only when the server sends 1.
            TaskModel.Geolocation(onStart = it.onStart == 1, onEnd = it.onEnd == 1)
        }
    )

    /**
     * The branch order matters: a reached answers limit wins over the completion type, so a
     * limited "check" task becomes Limit. Any period other than "week" or "month", null included,
     * counts as Day.
     */
    private fun toCompletion(dto: TaskDto): TaskModel.Completion = when {
        dto.isAnswersLimitReached == 1 -> TaskModel.Completion.Limit(
            when (dto.answersLimitPeriod) {
                "week" -> TaskModel.Completion.Limit.Type.Week
                "month" -> TaskModel.Completion.Limit.Type.Month
                else -> TaskModel.Completion.Limit.Type.Day
            }
        )
        // Any completionType other than "check", null included, gives Success.
        dto.completionType == "check" ->
            TaskModel.Completion.Check(dto.completionText.orEmpty(), dto.isRepeatable == 1)
        else -> TaskModel.Completion.Success(dto.completionText.orEmpty(), dto.isRepeatable == 1)
    }

    /**
     * "file" and "image" differ only in format. Both choice types map to Chooser, with multiple
     * set only for "multiple_choice". Any other type, null included, becomes a Text field whose
     * format defaults to plain Text.
     */
    private fun toModel(dto: FieldDto): FieldModel = FieldModel(
        id = dto.id,
        name = dto.name.orEmpty(),
        hint = dto.hint.orEmpty(),
        isRequired = dto.isRequired == 1,
        type = when (dto.type) {
            "file" -> FieldModel.Type.File(FieldModel.Type.File.Format.All, dto.isCameraOnly == 1, dto.isGeolocation == 1)
            "image" -> FieldModel.Type.File(FieldModel.Type.File.Format.Image, dto.isCameraOnly == 1, dto.isGeolocation == 1)
            "single_choice", "multiple_choice" -> FieldModel.Type.Chooser(
                options = dto.options.orEmpty().map { FieldModel.Type.Chooser.Option(it.id, it.answer) },
                multiple = dto.type == "multiple_choice",
                dropDown = dto.isDropDown == 1,
                hasComment = dto.hasComment == 1
            )
            else -> FieldModel.Type.Text(
                when (dto.type) {
                    "number" -> FieldModel.Type.Text.Format.Number
                    "date" -> FieldModel.Type.Text.Format.Date
                    "phone" -> FieldModel.Type.Text.Format.Phone
                    "email" -> FieldModel.Type.Text.Format.Email
                    else -> FieldModel.Type.Text.Format.Text
                },
                dto.isScan == 1
            )
        }
    )
}
