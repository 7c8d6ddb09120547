/*
 * Reads and refreshes the total and new comment counts of a learning item kept in the local
 * learning-items table. getCount builds the track's item id, tries fetch to pull all pages for
 * that item and store them, then reads the counts back with getItem. A failed request therefore
 * falls back to the cached counts.
 */
package com.elberex.learningprograms.data.repository

import com.elberex.commonresources.ext.receivePages
import com.elberex.learningprograms.data.LearningItemId
import com.elberex.learningprograms.data.api.LearningItemsApi
import com.elberex.learningprograms.data.api.post.LearningItemsPostDto
import com.elberex.learningprograms.data.api.response.LearningItemDto
import com.elberex.learningprograms.data.db.providers.LearningItemsProvider
import com.elberex.learningprograms.data.db.tables.LearningItemTable
import kotlin.coroutines.cancellation.CancellationException

class LearningItemCommentsCountRepository(
    private val api: LearningItemsApi,
    private val db: LearningItemsProvider
) {

    suspend fun getItem(moduleId: Int, id: String): Pair<Int, Int> {
        // A missing row yields 0 to 0 rather than null.
        val item = db.getListByQuery(moduleId, null, listOf(id), null).queryForFirst()

        return (item?.countComments ?: 0) to (item?.countNewComments ?: 0)
    }

    /**
     * The comment counts of a track (total to new), fetched first when the server answers.
     */
    suspend fun getCount(moduleId: Int, trackId: Int): Pair<Int, Int> {
        val id = LearningItemId.get("trajectory", trackId)
        try {
            fetch(moduleId, id)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops; any other error is only
            // printed.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return getItem(moduleId, id)
    }

    suspend fun fetch(moduleId: Int, learningItemId: String?) {
        if (learningItemId == null) {
            return
        }

        val responseDto = receivePages { acc: MutableList<LearningItemDto>, page: Int ->
            api.getLearningItems(LearningItemsPostDto(listOf(learningItemId)), moduleId, page, 20)
                .success.also { success ->
                    success?.learningItems?.let { acc.addAll(it) }
                }?.meta?.nextPage()
        }

        // Rows are added without deleting first; pages are requested 20 items at a time.
        db.addList(responseDto.map { LearningItemTable(it) })
    }
}
