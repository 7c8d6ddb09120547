/*
 * Loads one submitted task answer from the tasks API and turns it into a ComponentData tree for a
 * history detail screen. getDetails is the single entry point. From the success payload of
 * getAnswersDetails it adds task-level components first: id, title, status indicator, points,
 * reviewer, dates and comment. It then adds one ListComponent holding an entry per answer field,
 * each with its options, reviewer comments and type markers. When the response has no success
 * value, an empty ComponentData is returned instead.
 */
package com.elberex.tasks.screens.history_task_detalization

import com.elberex.commonresources.data.api.Image
import com.elberex.core.data.CommentComponent
import com.elberex.core.data.CommentsListComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageErrorResourceComponent
import com.elberex.core.data.IndicatorComponent
import com.elberex.core.data.IsAnswersLimitReachedComponent
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsDisabledComponent
import com.elberex.core.data.IsFileComponent
import com.elberex.core.data.IsMultipleChoiceComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.PointsFromMaxPointsComponent
import com.elberex.core.data.StringDateComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeFieldComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.app.BaseApp
import com.elberex.core.toBoolean
import com.elberex.core.providers.UserIconProvider
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.tasks.providers.TasksStringProvider
import com.elberex.tasks.services.TasksApiService

class HistoryTaskDetailsInteractor : Interactor() {

    /**
     * All three dependencies are looked up in BaseApp's application assembly when the interactor
     * is constructed, so the application must already exist at that point.
     */
    private val apiService = BaseApp.getApplication().assembly.getInstance(TasksApiService::class.java)
    private val stringProvider = BaseApp.getApplication().assembly.getInstance(TasksStringProvider::class.java)
    private val userIconProvider = BaseApp.getApplication().assembly.getInstance(UserIconProvider::class.java)

    /**
     * Never returns null: a null success payload falls through the elvis at the end to an empty
     * ComponentData.
     */
    suspend fun getDetails(id: Int) = apiService.getAnswersDetails(id).success?.let {
        // The status indicator maps "refinement" to "rejected" and any unrecognised status to
        // "none"; the other known statuses pass through unchanged.
        ComponentData {
            // The flag is compared with 1, so 0 or any other value adds no limit marker.
            if (it.answer.task.isAnswersLimitReached == 1) +IsAnswersLimitReachedComponent
            +IdComponent(it.answer.task.id)
            +TitleComponent(it.answer.task.name ?: "")
            +IndicatorComponent(
                when (it.answer.status) {
                    "completed" -> "completed"
                    "failed" -> "failed"
                    "refinement" -> "rejected"
                    "checking" -> "checking"
                    else -> "none"
                }
            )
            // Points appear only for rating tasks. Missing values default to 0, so answerPoints
            // null with maxPoints 10 becomes 0 of 10.
            if (it.answer.task.isRating == 1) +PointsFromMaxPointsComponent(
                points = it.answer.answerPoints ?: 0,
                maxPoints = it.answer.task.maxPoints ?: 0
            )

            // Adds at most one single-title CommentsListComponent for the reviewer. Priority is
            // deleted, then a non-empty name, then admin, then integration. Any other type with an
            // empty name adds nothing.
            it.answer.reviewer?.let { reviewer ->
                if (reviewer.isDeleted.toBoolean()) {
                    +CommentsListComponent(
                        listOf(ComponentData { +TitleComponent(stringProvider.userDeletedText) })
                    )
                } else if (!it.answer.reviewer.name.isNullOrEmpty()) {
                    +CommentsListComponent(
                        listOf(ComponentData { +TitleComponent(it.answer.reviewer.name) })
                    )
                } else if (reviewer.type == "admin") {
                    +CommentsListComponent(
                        listOf(ComponentData { +TitleComponent(stringProvider.adminText) })
                    )
                } else if (reviewer.type == "integration") {
                    +CommentsListComponent(
                        listOf(ComponentData { +TitleComponent(stringProvider.integrationText) })
                    )
                }
            }
            // A date of 0 or below is treated as absent and skipped; the same rule applies to
            // createdAt below.
            if (it.answer.reviewDate > 0) +DescriptionComponent(stringProvider.getDateWithTime(it.answer.reviewDate))
            if (!it.answer.comment.isNullOrEmpty()) +CommentComponent(it.answer.comment!!)
            if (it.answer.createdAt > 0) +StringDateComponent(stringProvider.getYouSendString(it.answer.createdAt))
            +ListComponent(
                it.answer.fields.map { field ->
                    ComponentData {
                        // Only multiple-choice fields get the multiple-choice marker and the
                        // field-level comment.
                        if (field.type == "multiple_choice") {
                            // A null flag counts as false, so no marker is added.
                            if (field.isMultipleChoiceAllowed?.toBoolean() == true) +IsMultipleChoiceComponent
                            if (field.comment?.isNotEmpty() == true) +CommentComponent(field.comment.orEmpty())
                        }
                        // Selected options go first
                        val list = field.options?.sortedBy { option ->
                            field.optionIds?.contains(option.id) == false
                        }?.map { option ->
                            ComponentData {
                                +IsDisabledComponent
                                +IdComponent(option.id)
                                +TitleComponent(option.answer)
                                // sortedBy on a Boolean puts false (selected) before true and is
                                // stable. For example, options A, B, C with optionIds [C] come out
                                // as C, A, B, with only C checked. Every option is marked
                                // disabled.
                                if (field.optionIds?.contains(option.id) == true) +IsCheckedComponent
                            }
                        } ?: emptyList()

                        +ListComponent(list)
                        // Comments are ordered by ascending sendTime. A null reviewerComments adds
                        // no CommentsListComponent, but an empty list still adds an empty one.
                        field.reviewerComments?.sortedBy { comment -> comment.sendTime }?.map { comment ->
                            ComponentData {
                                +IdComponent(comment.id)
                                // A deleted user keeps their name when one is present. A
                                // non-deleted user with a null or blank name falls back to the
                                // admin text, whatever their type.
                                if (comment.user.isDeleted.toBoolean()) {
                                    +TitleComponent(comment.user.name ?: stringProvider.userDeletedText)
                                } else {
                                    +TitleComponent(comment.user.name?.takeIf { it.isNotBlank() } ?: stringProvider.adminText)
                                }
                                +CommentComponent(comment.text)
                                // Sets the role label and fallback avatar. Admin and integration
                                // use the admin stub; manager and every other type use the user
                                // stub. Types other than these three get no description.
                                when (comment.user.type) {
                                    "admin" -> {
                                        +DescriptionComponent(stringProvider.adminText)
                                        +ImageErrorResourceComponent(Image(comment.user.avatar), userIconProvider.adminCircleStub)
                                    }
                                    "integration" -> {
                                        +DescriptionComponent(stringProvider.integrationText)
                                        +ImageErrorResourceComponent(Image(comment.user.avatar), userIconProvider.adminCircleStub)
                                    }
                                    "manager" -> {
                                        +DescriptionComponent(stringProvider.managerText)
                                        +ImageErrorResourceComponent(Image(comment.user.avatar), userIconProvider.userCircleStub)
                                    }
                                    else -> +ImageErrorResourceComponent(Image(comment.user.avatar), userIconProvider.userCircleStub)
                                }
                            }
                        }?.let { comments -> +CommentsListComponent(comments) }

                        +TypeStringComponent(
                            if (field.type != "multiple_choice") "field_value" else "multiple_choice"
                        )
                        +TitleComponent(field.name)
                        // A null value adds no description and a null fileSize becomes 0.
                        // TypeStringComponent reduces every non-multiple-choice type to
                        // "field_value", while TypeFieldComponent keeps the raw type.
                        field.value?.let { value -> +DescriptionComponent(value) }
                        +IsFileComponent(fileSize = field.fileSize ?: 0L)
                        +TypeFieldComponent(field.type)
                    }
                }
            )
        }
    } ?: ComponentData()
}
