package com.elberex.learningprograms.screens.details

import com.elberex.learningprograms.data.model.LearningItemNextNodeModel
import com.elberex.learningprograms.dialogs.NodeCompleteDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/**
 * Waits for the next node to be ready after the current one completes. It returns at once unless the
 * first answer is Delay. nextNodeId is shared with the caller, so setting it here, or
 * elsewhere, ends the wait.
 */
internal suspend fun LearningProgramDetailsPresenter.awaitNodeComplete(
    nextNode: LearningItemNextNodeModel,
    nextNodeId: Ref.ObjectRef<Int?>,
    parentId: Int,
    hasUpdate: Boolean
) {
    if (nextNode.nextNode !is LearningItemNextNodeModel.NextNode.Delay) {
        return
    }

    try {
        // Polls for the next node every 10 seconds, up to 30 times
        val retryCount = 30
        var count = 0
        // Stops after retryCount polls (up to about 300 s) or once nextNodeId holds a value.
        while (count < retryCount && nextNodeId.element == null) {
            delay(10000)
            var nextNodeModel =
                interactor.getNextNode(screen.module.id, parentId)
            // Delay means not ready yet, so keep polling. Available gives the id. Any other state
            // goes to the completion dialog.
            when (nextNodeModel.nextNode) {
                is LearningItemNextNodeModel.NextNode.Delay -> Unit
                is LearningItemNextNodeModel.NextNode.Available -> {
                    nextNodeId.element = getNodeId((nextNodeModel.nextNode as LearningItemNextNodeModel.NextNode.Available).item)
                    break
                }
                else -> {
                    showNodeCompleteDialog(nextNodeModel, hasUpdate, parentId)
                    return
                }
            }
            ++count
        }
        // Reaching here with no id means the retries ran out, which
        // falls through to the error dialog below.
        if (nextNodeId.element == null) {
            throw IllegalStateException("no available nodes")
        }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        view.showDialog(
            NodeCompleteDialog(
                status = NodeCompleteDialog.Status.Error,
                onConfirmClick = { requestNextNodeDialog() }
            )
        )
    }
}
