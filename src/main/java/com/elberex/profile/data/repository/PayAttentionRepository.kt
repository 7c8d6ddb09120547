/*
 * Turns the learning-programs API's paged list of items with deadlines into a PagedSource of
 * PayAttentionDeadlineModel. Each page load sends the page number to the API, maps each DTO
 * through toModel, and reads the next key from the response metadata. A failure becomes an empty
 * page that carries the error.
 */
package com.elberex.profile.data.repository

import com.elberex.common_api.data.model.ImageModel
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.paging.PagedSource
import com.elberex.learningprograms.data.api.response.LearningItemDeadlineDto
import com.elberex.learningprograms.services.LearningProgramsApiService
import com.elberex.profile.data.models.PayAttentionDeadlineModel

internal class PayAttentionRepository(
    private val api: LearningProgramsApiService
) {

    fun getDeadlinePagedSource(): PagedSource<Int, PayAttentionDeadlineModel> {
        // Paging starts at page 1, and the lambda's key is the page number sent to the API; prev
        // is null in both branches, so paging only moves forward.
        return PagedSource(initialKey = 1) { page ->
            try {
                val response = api.getLearningItemsWithDeadline(page)
                // A null success gives empty items and a null next, which ends paging; a null item
                // list alone gives an empty page that may still have a next page.
                response
                    .success
                    ?.learningItems
                    ?.map { it.toModel() }
                    .orEmpty()
                    .let { list ->
                        PagedSource.Page(
                            items = list,
                            next = response
                                .success
                                ?.meta
                                ?.nextPage(),
                            prev = null
                        )
                    }
            } catch (t: Throwable) {
                // Any Throwable is caught, so a failed load ends paging and exposes the error
                // through the page's error field.
                PagedSource.Page(
                    items = emptyList(),
                    next = null,
                    prev = null,
                    error = t
                )
            }
        }
    }

    /**
     * Null fields fall back to 0 for both ids, an empty name and no image; e.g. type
     * "learning_program" with a null entityId becomes key ("learning_programs", 0).
     */
    private fun LearningItemDeadlineDto.toModel(): PayAttentionDeadlineModel {
        return PayAttentionDeadlineModel(
            id = EntityKey(
                type = when (entityType) {
                    LEARNING_TRACK -> "trajectory"
                    LEARNING_PROGRAM -> "learning_programs"
                    else -> "unsupported"
                },
                id = entityId ?: 0
            ),
            image = imageWide?.let { ImageModel(it) },
            moduleId = moduleId ?: 0,
            name = name ?: ""
        )
    }

    /**
     * Raw entityType values; any other value is mapped to "unsupported" by toModel.
     */
    private companion object {
        const val LEARNING_TRACK = "learning_track"
        const val LEARNING_PROGRAM = "learning_program"
    }
}
