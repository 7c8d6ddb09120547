/*
 * Calls MyTeamApiService for the answer and UserRepository for the current user, then builds the
 * screen items in a fixed order. The employee item comes first if present, then the status item,
 * then the fields in server order. Result also exposes the user and status items on their own, so
 * callers can reach them without scanning the list.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.myteam.data.models.ItemModel
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.tasks.data.api.response.AnswerDetailDto
import com.elberex.user_api.data.UserRepository

/**
 * Loads an employee's answer to a task and turns it into the rows of the review screen: the
 * employee, the answer's status with the last review, then one row per answered field. Fields can
 * be commented only while the answer waits for a check; the current manager may remove his own
 * comments.
 */
class GetTaskDetailsUseCase(
    private val userRepository: UserRepository,
    private val api: MyTeamApiService,
) : UseCase<GetTaskDetailsUseCase.Argument, GetTaskDetailsUseCase.Result>() {

    override suspend fun execute(args: Argument): Result {
        val answer = api.getTaskAnswer(args.materialId, args.userId, args.attemptId, args.parentId)
        val currentUserId = userRepository.getUser().id
        val status = answer.status.orEmpty()
        // Only an exact "checking" status allows commenting. A null status becomes empty and so
        // disallows it.
        val isAllowCommenting = status == STATUS_CHECKING

        val user = answer.user?.let { ItemModel.User(it.id, it.name.orEmpty(), Image(it.avatar)) }
        // A reviewer with isDeleted 1 is flagged as deleted. An unknown reviewer type maps to
        // null.
        val statusItem = ItemModel.Status(
            status = status,
            date = answer.reviewDate,
            reviewer = answer.reviewer?.let { reviewer ->
                ItemModel.Status.Reviewer(reviewer.name, reviewer.type.toReviewerType(), reviewer.isDeleted == 1)
            },
            comment = answer.comment.orEmpty(),
            aboutTask = ItemModel.Status.AboutTask(
                answer.task.description,
                answer.task.image?.let { Image(it) } ?: Image()
            )
        )
        // Each field's comments are turned into models before the field itself. A comment can be
        // removed only when its author's id equals the current user's id.
        val fields = answer.fields.map { field ->
            val comments = field.reviewerComments.orEmpty().map { comment ->
                ItemModel.ItemModelWithComment.ReviewerCommentModel(
                    id = comment.id,
                    answerId = field.id,
                    text = comment.text,
                    userName = comment.user.name.orEmpty(),
                    userType = if (comment.user.isDeleted == 1) {
                        // A deleted author is shown as DELETED_ADMIN, whatever type the server
                        // gave.
                        ItemModel.Status.Reviewer.Type.DELETED_ADMIN
                    } else {
                        comment.user.type.toReviewerType()
                    },
                    avatar = Image(comment.user.avatar),
                    sendTime = comment.sendTime,
                    canRemove = comment.user.id == currentUserId
                )
            }
            field.toItem(comments, isAllowCommenting)
        }
        // listOfNotNull drops a missing employee, so the list then starts with the status item.
        return Result(user, statusItem, listOfNotNull<ItemModel>(user, statusItem) + fields)
    }

    private fun AnswerDetailDto.AnswerFieldDto.toItem(
        comments: List<ItemModel.ItemModelWithComment.ReviewerCommentModel>,
        isAllowCommenting: Boolean
    ): ItemModel.ItemModelWithComment = when {
        // The branch order matters: a file or image field becomes File even if it also has
        // options. A missing file size becomes 0.
        type == "file" || type == "image" -> ItemModel.ItemModelWithComment.File(
            id, type, name, comments, isAllowCommenting,
            ApiFile(value, fileSize ?: 0)
        )
        // Any non-null options list makes a MultipleChoice. Each option is marked as chosen when
        // its id is among optionIds, so options 1, 2, 3 with optionIds [2] mark only the second.
        // Every other field is an Input holding the raw value.
        options != null -> ItemModel.ItemModelWithComment.MultipleChoice(
            id, type, name, comments, isAllowCommenting,
            answerVariants = options.orEmpty().map { option ->
                ItemModel.ItemModelWithComment.MultipleChoice.AnswerModel(
                    option.answer,
                    optionIds.orEmpty().contains(option.id)
                )
            },
            isMultipleChoiceAllowed = isMultipleChoiceAllowed == 1,
            comment = comment.orEmpty()
        )
        else -> ItemModel.ItemModelWithComment.Input(id, type, name, comments, isAllowCommenting, value)
    }

    /**
     * Maps the server's reviewer type names. Null or any other name gives null.
     */
    private fun String?.toReviewerType(): ItemModel.Status.Reviewer.Type? = when (this) {
        "manager" -> ItemModel.Status.Reviewer.Type.MANAGER
        "admin" -> ItemModel.Status.Reviewer.Type.ADMIN
        "integration" -> ItemModel.Status.Reviewer.Type.INTEGRATION
        else -> null
    }

    class Argument(
        val contentType: String,
        val materialId: Int,
        val attemptId: Int,
        val userId: Int,
        val parentId: ParentId,
    )

    class Result(
        val user: ItemModel.User?,
        val status: ItemModel.Status?,
        val items: List<ItemModel>,
    )

    private companion object {
        const val STATUS_CHECKING = "checking"
    }
}
