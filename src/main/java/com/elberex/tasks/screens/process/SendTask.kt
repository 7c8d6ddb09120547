/*
 * Submits a task's field answers in stages: error check, required check, optional end location,
 * file upload and sending, with a field error check after each stage. On success, the result goes
 * to the process flow and draft deletion is requested. On failure, the latest fields are pushed
 * back and the error becomes a limit state, an offline commit, a retry dialog or an error message.
 */
package com.elberex.tasks.screens.process

import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.services.CodeException
import com.elberex.core.services.analytics.AnalyticData
import com.elberex.tasks.data.model.FieldModel
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel
import com.elberex.tasks.screens.process.dialogs.TaskUploadError

import java.net.UnknownHostException

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun TaskProcessViewModel.sendTask(
    fields: List<TaskDetailsUiModel.Field>,
    analyticData: AnalyticData
) {
    // Waits at most 1000 ms for the current model, and if none arrives nothing is sent.
    val model = withTimeoutOrNull(1000) {
        modelSharedFlow.first()
    }
    model ?: return

    // Holds the most recent field state so the catch block can return the fields from whichever
    // stage failed.
    var localFields = fields.toList()
    try {
        checkErrors(localFields)
        localFields = checkRequired(localFields)
        checkErrors(localFields)
        // Location is requested only when the task's geolocation is flagged for the end.
        val address = model.task.geolocation?.takeIf { it.onEnd }?.let {
            getLocationFlow(true, analyticData).first()
        }
        localFields = uploadFiles(localFields)
        checkErrors(localFields)
        val answers = sendAnswers(model, localFields, address)
        localFields = answers.answers
        checkErrors(localFields)
        processFlow.emit(answers)
        requestDeleteDraftFlow.emit(Unit)
    } catch (e: Throwable) {
        updateFieldFlow.emit(localFields)
        when (e) {
            is CodeException -> {
                when {
                    // Code 19009 with drafts present shows the limit state instead of an error
                    // message.
                    e.code == 19009 && model.drafts != null -> {
                        processFlow.emit(
                            TaskDetailsUiModel(
                                model.task, null, listOf(), null, null,
                                TaskDetailsUiModel.State.Limit(true)
                            )
                        )
                    }
                    else -> {
                        message(
                            CommonMessage.error(e)
                        )
                    }
                }
            }
            is UnknownHostException -> {
                // An unresolved host commits the send as offline.
                onCommitChanges(TaskProcessViewModel.Commit.Reason.SendOffline())
            }
            is TaskProcessViewModel.ValidateFieldFailedThrowable -> {
                // Only file fields marked as not valid input open the retry dialog; other
                // validation failures get no dialog.
                if (e.fields.any {
                        val field = it.field

                        field.type is FieldModel.Type.File &&
                                it.error is TaskDetailsUiModel.Field.Error.NotValidInput
                    }
                ) {
                    dialog(
                        TaskUploadError {
                            // The retry resends the originally passed fields, rebuilt from their
                            // field and input with null as the last argument.
                            onSendClick(fields.map {
                                TaskDetailsUiModel.Field(
                                    it.field,
                                    it.input,
                                    null
                                )
                            }, analyticData)
                        }
                    )
                }
            }
            else -> {
                message(
                    CommonMessage.error(e)
                )
            }
        }
    }


}
