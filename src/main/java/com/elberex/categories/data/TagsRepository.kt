package com.elberex.categories.data

import com.elberex.categories.data.db.TagTable
import com.elberex.categories.data.model.TagModel
import com.elberex.commonresources.ext.receivePages
import com.elberex.learningprograms.data.api.LearningItemsApi
import com.elberex.learningprograms.data.api.response.LearningTagsResponseDto

/**
 * The tags of a learning module, fetched from the server and kept in the database.
 */
class TagsRepository(
    private val api: LearningItemsApi,
    private val db: TagsProvider
) {

    suspend fun fetch(moduleId: Int) {
        val tags = receivePages { list: MutableList<LearningTagsResponseDto.TagDto>, page: Int ->
            api.getLearningTags(moduleId, page).success?.run {
                tags?.let { list.addAll(it) }
                meta?.nextPage()
            }
        }
        db.replace(moduleId, tags.map { dto ->
            TagTable().apply {
                id = dto.id ?: 0
                key = "${moduleId}_$id"
                this.moduleId = moduleId
                name = dto.name ?: ""
            }
        })
    }

    /**
     * The stored tags of a module, only those of the given ids when ids are given.
     */
    fun getTags(moduleId: Int, ids: List<Int>? = null): List<TagModel> =
        db.getList(moduleId)
            .filter { ids == null || it.id in ids }
            .map { TagModel(it.id, it.name) }
}
