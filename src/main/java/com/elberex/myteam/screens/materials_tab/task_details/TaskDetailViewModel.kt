/*
 * Runs a task-detail screen for reviewing a team member's task attempt. It loads the attempt's
 * details, marks the attempt as seen, sends a review verdict and deletes comments. Each action
 * runs in viewModelScope and reports back through stateFlow, reviewFlow or removeCommentFlow, or
 * through the base class's message, dialog and navigate calls. The accept dialog and sendReview
 * share dialogState, which keeps the last verdict and comment the user picked so that reopening
 * the dialog restores them. sendReview is called from the dialog listener only when the user
 * confirms sending.
 */
package com.elberex.myteam.screens.materials_tab.task_details

import androidx.lifecycle.viewModelScope
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Message
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.myteam.R_2
import com.elberex.myteam.data.models.ItemModel
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.data.models.TaskAnswerReviewModel
import com.elberex.myteam.dialog.TaskAcceptDialog
import com.elberex.myteam.usecase.GetTaskDetailsUseCase
import com.elberex.myteam.usecase.RemoveCommentUseCase
import com.elberex.myteam.usecase.SetTaskReviewUseCase
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class TaskDetailViewModel(
    private val getTaskDetailsUseCases: GetTaskDetailsUseCase,
    private val setTaskReviewUseCase: SetTaskReviewUseCase,
    private val clearIsNewUseCase: IsNewEntityRepository,
    private val networkStateProvider: NetworkStateProvider,
    private val removeCommentUseCase: RemoveCommentUseCase
) : ElberexViewModel() {

    /**
     * Starts as Loading, and each request call replaces it with Success or Error.
     */
    val stateFlow: MutableStateFlow<Result> = MutableStateFlow(Result.Loading())
    /**
     * Set to true when the review call returns any response, and to false when the call throws.
     */
    val reviewFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    /**
     * Has no replay, so an emission made while nothing is collecting is dropped.
     */
    val removeCommentFlow: MutableSharedFlow<RemoveCommentItem> = MutableSharedFlow()

    fun request(contentType: String, materialId: Int, attemptId: Int, userId: Int, parentId: ParentId) {
        viewModelScope.launch {
            // Any throwable from the use case becomes Result.Error, and the flow changes only
            // after the call ends, so it stays on its previous value until then.
            val result = try {
                val data = getTaskDetailsUseCases.execute(
                    GetTaskDetailsUseCase.Argument(
                        contentType = contentType,
                        materialId = materialId,
                        attemptId = attemptId,
                        userId = userId,
                        parentId = parentId
                    )
                )
                Result.Success(data.user, data.status, data.items)
            } catch (e: Throwable) {
                e.printStackTrace()
                Result.Error(e)
            }
            stateFlow.emit(result)
        }
    }

    fun sendIsNew(moduleId: Int, attemptId: Int) {
        viewModelScope.launch {
            // Records the attempt as an entity of type "team" under the given module.
            clearIsNewUseCase.addIsNew(
                moduleId = moduleId,
                entityId = attemptId,
                entityType = "team"
            )
        }
    }

    /**
     * Holds the verdict type and comment last chosen in the accept dialog. It stays null until the
     * dialog listener first runs, so the first onAcceptClick opens with State.None and an empty
     * comment.
     */
    private var dialogState: DialogState? = null

    fun sendReview(
        parentId: ParentId,
        contentType: String,
        attemptId: Int,
        status: String,
        comment: String,
        fields: List<TaskAnswerReviewModel>
    ) {
        // Checked before launching, so an offline attempt sends no request and leaves reviewFlow
        // unchanged.
        if (networkStateProvider.isConnected().not()) {
            message(CommonMessage.NoNetworkError())
            return
        }
        viewModelScope.launch {
            try {
                val response = setTaskReviewUseCase.execute(
                    SetTaskReviewUseCase.Argument(
                        parentId = parentId,
                        contentType = contentType,
                        attemptId = attemptId,
                        status = status,
                        comment = comment,
                        fields = fields
                    )
                )

                // success is nullable, and null takes the failure branch just like false.
                if (response.success == true) {
                    message(Message.Resource(R_2.string.common_task_verified_hint_text))
                    navigate(Navigation.Back())
                } else {
                    val code = response.error?.code
                    // Server codes for a task that was already reviewed
                    if (code == 13006 || code == 13007) {
                        val intCode = code ?: 0
                        // The dialog's callback goes back, the same way the success branch does.
                        dialog(ReviewErrorDialog(intCode) {
                            navigate(Navigation.Back())
                        })
                    } else {
                        message(CommonMessage.NoNetworkError())
                    }
                }
                // Emitted after both branches, so true means the server answered, not that the
                // review was accepted.
                reviewFlow.emit(true)
            } catch (e: Throwable) {
                reviewFlow.emit(false)
                e.printStackTrace()
                message(CommonMessage.error(e))
            }
        }
    }


    fun onAcceptClick(
        contentType: String,
        attemptId: Int,
        parentId: ParentId,
        fields: List<TaskAnswerReviewModel>
    ) {

        val dialogComment = dialogState?.comment ?: ""

        // Maps the stored type string back to a dialog state. For example, "failed" with comment
        // "ok" reopens as Failed("ok"), and the empty type saved for None falls to the else
        // branch.
        val state = when (dialogState?.type) {
            "rejected" -> TaskAcceptDialog.State.Improve(dialogComment)
            "failed" -> TaskAcceptDialog.State.Failed(dialogComment)
            "accepted" -> TaskAcceptDialog.State.Success(dialogComment)
            else -> TaskAcceptDialog.State.None(dialogComment)
        }

        // The choice is stored on every listener call, even when send is false, so a verdict and
        // comment picked without sending are restored the next time the dialog opens.
        dialog(TaskAcceptDialog(lastSelectedState = state, listener = { stateItem, send ->
            val type =
                when (stateItem) {
                    is TaskAcceptDialog.State.Improve -> "rejected"
                    is TaskAcceptDialog.State.Failed -> "failed"
                    is TaskAcceptDialog.State.Success -> "accepted"
                    is TaskAcceptDialog.State.None -> ""
                }

            this.dialogState = DialogState(type, stateItem.comment)

            if (send) {
                // The status is the type string mapped above, so choosing None sends an empty
                // status.
                sendReview(
                    parentId = parentId,
                    contentType = contentType,
                    attemptId = attemptId,
                    status = type,
                    comment = stateItem.comment,
                    fields = fields
                )
            }
        }))
    }

    fun onRemoveComment(attemptId: Int, answerId: Int, commentId: Int, parentId: ParentId) {
        viewModelScope.launch {
            try {
                removeCommentUseCase.execute(
                    RemoveCommentUseCase.Arguments(
                        attemptId = attemptId,
                        commentId = commentId,
                        parentId = parentId
                    )
                )
                // Emitted only after the deletion call returns without throwing. answerId is not
                // passed to the use case and is carried only so collectors know which answer held
                // the comment.
                removeCommentFlow.emit(RemoveCommentItem(answerId, commentId))
            } catch (t: Throwable) {
                t.printStackTrace()
                message(CommonMessage.error(t))
            }
        }
    }

    /**
     * The states stateFlow moves through: Loading first, then Success or Error from request.
     */
    sealed class Result {
        class Loading : Result()
        class Error(val t: Throwable) : Result()
        class Success(
            val user: ItemModel.User?,
            val status: ItemModel.Status?,
            val items: List<ItemModel>
        ) : Result()
    }

    /**
     * type is "rejected", "failed", "accepted" or an empty string, as mapped in onAcceptClick.
     */
    class DialogState(val type: String, val comment: String)

    class RemoveCommentItem(val answerId: Int, val commentId: Int)
}
