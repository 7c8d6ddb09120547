package com.elberex.myteam.data.models

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image

/**
 * A row of an employee's task answer under review: the employee, the answer's status, and the
 * answered fields (file, text input, choice), each with the reviewers' comments and the comment
 * the manager is typing. Times are in the units ElberexTimeHandler formats.
 */
sealed class ItemModel {

    class User(
        val id: Int,
        val name: String,
        val avatar: Image?,
    ) : ItemModel()

    /**
     * The answer's status (checking, accepted, refinement, declined, ...) with the last review and
     * what the task asked for.
     */
    class Status(
        val status: String,
        val date: Long,
        val reviewer: Reviewer?,
        val comment: String,
        val aboutTask: AboutTask,
    ) : ItemModel() {

        class Reviewer(
            val name: String?,
            val type: Type?,
            val isDeleted: Boolean,
        ) {
            enum class Type { MANAGER, ADMIN, INTEGRATION, DELETED_ADMIN }
        }

        class AboutTask(
            val description: String,
            val image: Image,
        )
    }

    /** An answered field of the task: [type] is the field's type, [name] its title. */
    sealed class ItemModelWithComment(
        val id: Int,
        val type: String,
        val name: String,
        var reviewerComments: List<ReviewerCommentModel>,
        val isAllowCommenting: Boolean,
    ) : ItemModel() {

        /** What the manager types as his comment on this field (sent with the review). */
        var reviewerCommentInput: String? = null

        /** Whether the employee's comment on the field is shown whole (kept across rebinds). */
        var isUserCommentExpanded: Boolean? = null

        class File(
            id: Int,
            type: String,
            name: String,
            reviewerComments: List<ReviewerCommentModel>,
            isAllowCommenting: Boolean,
            val file: ApiFile,
        ) : ItemModelWithComment(id, type, name, reviewerComments, isAllowCommenting)

        class Input(
            id: Int,
            type: String,
            name: String,
            reviewerComments: List<ReviewerCommentModel>,
            isAllowCommenting: Boolean,
            val value: String?,
        ) : ItemModelWithComment(id, type, name, reviewerComments, isAllowCommenting) {
            var isExpanded: Boolean? = null
        }

        class MultipleChoice(
            id: Int,
            type: String,
            name: String,
            reviewerComments: List<ReviewerCommentModel>,
            isAllowCommenting: Boolean,
            val answerVariants: List<AnswerModel>,
            val isMultipleChoiceAllowed: Boolean,
            val comment: String,
        ) : ItemModelWithComment(id, type, name, reviewerComments, isAllowCommenting) {

            class AnswerModel(
                val answer: String,
                val isSelected: Boolean,
            )
        }

        /** A reviewer's comment on a field; [canRemove] for the current manager's own comments. */
        class ReviewerCommentModel(
            val id: Int,
            val answerId: Int,
            val text: String,
            val userName: String,
            val userType: Status.Reviewer.Type?,
            val avatar: Image,
            val sendTime: Long,
            val canRemove: Boolean,
        ) {
            var isExpanded: Boolean? = null
        }
    }
}
