/*
 * Keeps draft answers in two local stores: draftProvider holds one row per draft, and
 * answerProvider holds its answers, each tied to a draft id and a field id. getDrafts prunes
 * expired drafts before reading. Every delete path reads the drafts' file paths first, removes the
 * answer rows, and only then deletes those files on disk, keeping any file another answer still
 * names. saveAnswer and toInput convert between the screen's inputs and stored answer rows, so the
 * two must change together.
 */
package com.elberex.tasks.services

import com.elberex.tasks.data.db.providers.TasksAnswerDraftProvider
import com.elberex.tasks.data.db.providers.TasksDraftProvider
import com.elberex.tasks.data.db.tables.TaskAnswerDraftTable
import com.elberex.tasks.data.db.tables.TaskDraftTable
import com.elberex.tasks.data.model.FieldModel
import com.elberex.tasks.data.model.TaskDraftModel
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Draft answers of tasks kept on the device: a draft per answer being filled in, with the answer
 * of each field. Drafts expire [DRAFT_LIFETIME_DAYS] after they were made.
 */
@Singleton
class TaskDraftRepository @Inject constructor(
    private val draftProvider: TasksDraftProvider,
    private val answerProvider: TasksAnswerDraftProvider
) {

    /**
     * Times here are epoch seconds, the unit of createdAt and deleteAt. For example,
     * 1_700_000_000_123 ms becomes 1_700_000_000.
     */
    private fun now() = System.currentTimeMillis() / 1000L

    /** The drafts that are still valid, newest first; expired drafts and their files are dropped. */
    fun getDrafts(): List<TaskDraftModel> {
        // Pruning runs before the read, so a draft whose deleteAt has passed is never returned
        // from here.
        deleteOutdated()
        return draftProvider.getAvailableList(answerProvider.getDraftIds())
            .sortedByDescending { it.createdAt }
            .map { toModel(it) }
    }

    /**
     * Unlike getDrafts, this does not prune first, so it can return a draft past its deleteAt.
     */
    fun getDraftsByTask(taskId: Int): List<TaskDraftModel> =
        draftProvider.getListByTaskId(taskId).sortedByDescending { it.createdAt }.map { toModel(it) }

    fun getDraft(id: Int): TaskDraftTable? = draftProvider.getObject(id)

    fun createDraft(taskId: Int, name: String, attemptId: Int? = null, startTime: Long? = null, location: TaskDetailsUiModel.Location? = null): Int {
        val createdAt = now()
        // The expiry is fixed at creation. Created at 1_000_000, a draft gets deleteAt 1_000_000 +
        // 30 × 86_400 = 3_592_000.
        val draft = TaskDraftTable(taskId, name, createdAt, createdAt + TimeUnit.DAYS.toSeconds(DRAFT_LIFETIME_DAYS))
        draft.attemptId = attemptId
        draft.startTime = startTime
        // Only the start coordinates are kept; the location's time is not stored with the draft.
        draft.startLat = location?.lat
        draft.startLng = location?.lng
        return draftProvider.createDraft(draft)
    }

    fun deleteDraft(id: Int) {
        // The paths are read before the answer rows go, because afterwards they can no longer be
        // looked up.
        val files = answerProvider.getListByDraftTaskId(id).mapNotNull { it.filePath }
        answerProvider.deleteByDraftId(listOf(id))
        draftProvider.deleteObject(id)
        // Files go last, so the still-used check in deleteFiles no longer counts this draft's own
        // answers.
        deleteFiles(files)
    }

    /** Deletes every draft of the task; returns their ids. */
    fun deleteDraftsOfTask(taskId: Int): List<Int> {
        // The drafts are removed first, and the returned ids are then used to reach their answers
        // and files.
        val ids = draftProvider.deleteAllByTaskId(taskId)
        val files = ids.flatMap { id -> answerProvider.getListByDraftTaskId(id).mapNotNull { it.filePath } }
        answerProvider.deleteByDraftId(ids)
        deleteFiles(files)
        return ids
    }

    fun clearAnalyticSentFlag(ids: List<Int>) {
        // An empty list skips the provider call.
        if (ids.isNotEmpty()) draftProvider.clearSendStatisticFlag(ids)
    }

    /** The stored answers of a draft, by field id. */
    fun getAnswers(draftId: Int, fields: List<FieldModel>): Map<Int, TaskDetailsUiModel.Field.Input> {
        val byId = fields.associateBy { it.id }
        // Answers whose field id is not in fields are skipped. If two rows have the same field id,
        // toMap keeps the later one.
        return answerProvider.getListByDraftTaskId(draftId).mapNotNull { answer ->
            byId[answer.answerId] ?: return@mapNotNull null
            toInput(answer)?.let { answer.answerId to it }
        }.toMap()
    }

    /** Stores (or, for a null input, removes) the answer to a field of a draft. */
    fun saveAnswer(draftId: Int, field: FieldModel, input: TaskDetailsUiModel.Field.Input?) {
        // A null input removes the stored answer instead of storing an empty one.
        if (input == null) {
            answerProvider.deleteById(draftId, field.id)
            return
        }
        answerProvider.insertOrUpdate(TaskAnswerDraftTable().apply {
            this.draftId = draftId
            answerId = field.id
            when (input) {
                is TaskDetailsUiModel.Field.Input.Text -> {
                    type = TaskAnswerDraftTable.Type.TEXT
                    value = input.value
                }
                is TaskDetailsUiModel.Field.Input.Chooser -> {
                    type = TaskAnswerDraftTable.Type.CHOOSER
                    // Option ids are stored as comma-joined text, so options 3 and 7 give "3,7".
                    // toInput splits it back.
                    optionIds = input.values.joinToString(",") { it.optionId.toString() }
                    comment = input.comment
                }
                is TaskDetailsUiModel.Field.Input.File -> {
                    val format = (field.type as? FieldModel.Type.File)?.format
                    // A field of image format is stored as IMAGE; any other format, or a non-file
                    // field type, is stored as FILE. toInput reads both back as a File input.
                    type = if (format == FieldModel.Type.File.Format.Image) TaskAnswerDraftTable.Type.IMAGE else TaskAnswerDraftTable.Type.FILE
                    // An empty local path is stored as null, so deleteFiles never gets an empty
                    // path. toInput turns null back into "".
                    filePath = input.local.ifEmpty { null }
                    remoteUrl = input.remote?.url
                    fileName = input.name
                    fileSize = input.size
                    lat = input.geolocation?.lat
                    lng = input.geolocation?.lng
                    time = input.geolocation?.time
                }
            }
        })
    }

    private fun toInput(answer: TaskAnswerDraftTable): TaskDetailsUiModel.Field.Input? = when (answer.type) {
        TaskAnswerDraftTable.Type.TEXT -> TaskDetailsUiModel.Field.Input.Text(answer.value.orEmpty())
        TaskAnswerDraftTable.Type.CHOOSER -> TaskDetailsUiModel.Field.Input.Chooser(
            answer.optionIds.orEmpty().split(",").mapNotNull { it.toIntOrNull() }
                .map { TaskDetailsUiModel.Field.Input.Chooser.Option(it) },
            answer.comment.orEmpty()
        )
        TaskAnswerDraftTable.Type.FILE, TaskAnswerDraftTable.Type.IMAGE -> TaskDetailsUiModel.Field.Input.File(
            local = answer.filePath.orEmpty(),
            remote = answer.remoteUrl?.let { TaskDetailsUiModel.Field.Input.File.Remote(it) },
            name = answer.fileName.orEmpty(),
            size = answer.fileSize,
            geolocation = answer.lat?.let { lat ->
                TaskDetailsUiModel.Field.Input.File.Geolocation(lat, answer.lng ?: 0.0, answer.time ?: 0)
            }
        )
    }

    /** Drops expired drafts (and the files only they used). */
    private fun deleteOutdated() {
        // A draft stays valid while deleteAt is later than now; at exactly deleteAt it counts as
        // expired.
        val valid = draftProvider.getList().filter { it.deleteAt > now() }.map { it.id }
        // The provider gets the ids to keep and returns the ids it removed, which drive the answer
        // and file cleanup below.
        val removed = draftProvider.deleteOutdated(valid)
        if (removed.isNotEmpty()) {
            val files = removed.flatMap { id -> answerProvider.getListByDraftTaskId(id).mapNotNull { it.filePath } }
            answerProvider.deleteByDraftId(removed)
            deleteFiles(files)
        }
    }

    private fun deleteFiles(paths: List<String>) {
        // These are the paths that any remaining answer still names, so a file shared with another
        // draft survives.
        val stillUsed = answerProvider.getFileList().toSet()
        // Only paths starting with "/" are deleted from disk; any other stored path is left alone.
        paths.filter { it !in stillUsed && it.startsWith("/") }.forEach { File(it).delete() }
    }

    private fun toModel(table: TaskDraftTable) = TaskDraftModel(
        id = table.id,
        taskId = table.taskId,
        name = table.name,
        createdAt = table.createdAt,
        deleteAt = table.deleteAt,
        analyticSent = table.analyticSend
    )

    companion object {
        const val DRAFT_LIFETIME_DAYS = 30L
    }
}
