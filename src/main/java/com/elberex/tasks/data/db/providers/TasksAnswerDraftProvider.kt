/*
 * Reads and writes answer draft rows, where each row is keyed by the pair of draft_task_id and
 * answer_id. Lookups and deletes filter on one or both of these columns. insertOrUpdate reuses the
 * stored id of an existing pair, so saving an answer twice does not add a second row.
 */
package com.elberex.tasks.data.db.providers

import com.elberex.objectstore.DaoExtender
import com.elberex.tasks.TasksDaoProvider
import com.elberex.tasks.data.db.tables.TaskAnswerDraftTable

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TasksAnswerDraftProvider @Inject constructor(
    daoProvider: TasksDaoProvider
) : DaoExtender<Int, TaskAnswerDraftTable>(daoProvider, TaskAnswerDraftTable::class.java) {

    fun getListByDraftTaskId(draftId: Int): List<TaskAnswerDraftTable> {
        val builder = dao.queryBuilder()
        builder.where()
            .eq("draft_task_id", draftId)
        return builder.query()
    }

    fun deleteByDraftId(draftIds: List<Int>) {
        val builder = dao.deleteBuilder()
        builder.where()
            .`in`("draft_task_id", draftIds)
        builder.delete()
    }

    /**
     * fieldId is matched against the answer_id column, so this removes only the one answer of that
     * draft.
     */
    fun deleteById(draftId: Int, fieldId: Int) {
        val builder = dao.deleteBuilder()
        builder.where()
            .eq("draft_task_id", draftId).and()
            .eq("answer_id", fieldId)
        builder.delete()
    }

    /**
     * Only draft_task_id is selected, so other fields of the returned rows are not filled.
     * distinct is needed because each answer row repeats its draft id: a draft 5 with three
     * answers gives [5, 5, 5] before distinct and [5] after.
     */
    fun getDraftIds(): List<Int> = dao.queryBuilder()
        .selectColumns("draft_task_id")
        .query()
        .map { it.draftId }
        .distinct()

    /**
     * Returns null when the draft has no answer with that id.
     */
    fun getAnswer(draftId: Int, answerId: Int): TaskAnswerDraftTable? {
        return dao.queryBuilder()
            .where()
            .eq("draft_task_id", draftId).and()
            .eq("answer_id", answerId)
            .queryForFirst()
    }

    /**
     * Collects stored paths of FILE and IMAGE answers. A null excludeIds covers all drafts, while
     * a list skips rows of those drafts. Rows without a path are dropped.
     */
    fun getFileList(excludeIds: List<Int>? = null): List<String> {
        val where = dao.queryBuilder()
            .selectColumns("file_path")
            .where()
            .`in`("type", listOf(TaskAnswerDraftTable.Type.FILE, TaskAnswerDraftTable.Type.IMAGE))
        excludeIds?.let {
            where.and().notIn("draft_task_id", it)
        }
        return where.query()
            .mapNotNull { it.filePath }
    }

    fun insertOrUpdate(answer: TaskAnswerDraftTable) {
        dao.callBatchTasks {
            // Finds the id of the row already stored for this draft and answer pair, or uses 0
            // when none exists. The lookup and the write run in one batch.
            val id = dao.queryBuilder()
                .selectColumns("id")
                .where()
                .eq("draft_task_id", answer.draftId).and()
                .eq("answer_id", answer.answerId)
                .queryForFirst()?.id ?: 0

            answer.id = id
            dao.createOrUpdate(answer)
        }
    }
}
