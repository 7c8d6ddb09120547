/*
 * Manages task draft rows whose lifetime is set by a delete_at timestamp in seconds. Reads treat a
 * draft as live only while delete_at is later than now. Both bulk deletes first collect the ids
 * they will remove, delete them inside one batch and return those ids to the caller.
 */
package com.elberex.tasks.data.db.providers

import com.elberex.objectstore.DaoExtender
import com.elberex.tasks.TasksDaoProvider
import com.elberex.tasks.data.db.tables.TaskDraftTable

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TasksDraftProvider @Inject constructor(daoProvider: TasksDaoProvider) : DaoExtender<Int, TaskDraftTable>(daoProvider, TaskDraftTable::class.java) {

    /**
     * Builds one condition: delete_at is after now, and the id is either in ids or start_time is
     * set.
     */
    fun getAvailableList(ids: List<Int>): List<TaskDraftTable> {
        // Converts milliseconds to seconds to match delete_at. For example, 1700000000123 ms
        // becomes 1700000000.
        val now = System.currentTimeMillis() / 1000L
        val where = dao.queryBuilder()
            .where()
            .gt("delete_at", now)
        where.and(
            where,
            where.or(
                where.`in`("id", ids),
                where.isNotNull("start_time")
            )
        )
        return where.query()
    }

    fun getListByTaskId(taskId: Int): List<TaskDraftTable> {
        val now = System.currentTimeMillis() / 1000L
        // gt excludes a draft whose delete_at equals now, the same instant that deleteOutdated
        // removes with le.
        return dao.queryBuilder()
            .where()
            .eq("task_id", taskId).and()
            .gt("delete_at", now)
            .query()
    }

    fun deleteOutdated(existsIds: List<Int>): List<Int> {
        val now = System.currentTimeMillis() / 1000L
        return dao.callBatchTasks {
            // Picks drafts that are expired (delete_at at or before now) or whose id is missing
            // from existsIds. Example: with now = 1000 and existsIds = [1], draft 1 with delete_at
            // 1000 and draft 2 with delete_at 5000 are both picked.
            val list = dao.queryBuilder()
                .selectColumns("id", "delete_at")
                .where()
                .le("delete_at", now)
                .or().notIn("id", existsIds)
                .query()
                .map { it.id }
            dao.deleteBuilder()
                .apply {
                    where().`in`("id", list)
                    delete()
                }
            list
        }
    }

    /**
     * Removes every draft of the task, expired or not, and returns their ids.
     */
    fun deleteAllByTaskId(taskId: Int): List<Int> {
        return dao.callBatchTasks {
            val drafts = dao.queryBuilder()
                .selectColumns("id")
                .where()
                .eq("task_id", taskId)
                .query()
                .map { it.id }
            dao.deleteBuilder()
                .apply {
                    where().`in`("id", drafts)
                    delete()
                }
            drafts
        }
    }

    /**
     * The id is read back from the object after create, so the insert must fill it in.
     */
    fun createDraft(draft: TaskDraftTable): Int {
        dao.create(draft)
        return draft.id
    }

    /**
     * Sets analytic_send to true for every draft whose id is in ids.
     */
    fun clearSendStatisticFlag(ids: List<Int>) {
        dao.updateBuilder()
            .apply {
                where().`in`("id", ids)
                updateColumnValue("analytic_send", true)
                update()
            }
    }
}
