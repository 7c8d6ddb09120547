/*
 * Fetches search types and paged results from SearchApi and keeps a short query history in a local
 * table. getHistory fills the in-memory queryHistory list from that table. saveQuery reads
 * queryHistory to find duplicates and enforce the size limit, so getHistory must run first or
 * those checks see an empty list. Paging is delegated to GlobalSearchPageByType, which receives
 * this repository.
 */
package com.elberex.profile.data

import com.elberex.common.features.configuration.configuration.data.repository.ModuleType
import com.elberex.common_api.data.model.ImageModel
import com.elberex.core.data.EntityType
import com.elberex.core.paging.PagedSource
import com.elberex.core.services.CodeException
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.search.api.SearchApi
import com.elberex.core.services.search.data.GlobalSearchItemDto
import com.elberex.profile.data.db.providers.SearchHistoryProvider
import com.elberex.profile.data.db.tables.SearchHistoryTable
import com.elberex.profile.data.models.SearchHistoryItemModel
import com.elberex.profile.data.models.SearchItemModel
import com.elberex.profile.data.models.SearchModuleType

import kotlinx.coroutines.flow.Flow

public class GlobalSearchRepository internal constructor(
    internal val searchApi: SearchApi,
    private val moduleDescription: ModuleDescriptionProvider,
    private val searchHistoryProvider: SearchHistoryProvider
) {

    companion object {
        /**
         * With five entries stored, saving a new distinct query deletes the first entry and then
         * inserts the new one, leaving five entries.
         */
        const val MAX_HISTORY = 5
    }

    /**
     * Module types in this list get a null title instead of a module description.
     */
    private val groupedModules: List<ModuleType> = listOf(ModuleType.LearningItems)
    /**
     * Mirrors the table contents after each getHistory call; deleteAllQuery does not clear it.
     */
    val queryHistory = mutableListOf<SearchHistoryItemModel>()

    suspend fun getTypes(): List<SearchModuleType> {
        val response = searchApi.getTypes()
        // An error in the response takes precedence over any success payload, and a missing error
        // code becomes 0.
        response.error?.let { throw CodeException(it.code ?: 0, it.message) }
        // A response with neither an error nor a types list fails with IllegalStateException.
        val types = response.success?.types ?: throw IllegalStateException()
        return types.map {
            // Unknown keys become Unsupported and stay in the list rather than being filtered out.
            val type = when(it) {
                "infos" -> ModuleType.Info
                "learning_materials" -> ModuleType.LearningItems
                else -> ModuleType.Unsupported
            }
            // For example, "infos" maps to Info and gets the provider's title, or "" if none
            // exists, while "learning_materials" gets null because it is grouped.
            val title = if(!groupedModules.contains(type)) moduleDescription.getModuleDescription(type.toLegacyType())?.title.orEmpty() else null
            SearchModuleType(
                type = type,
                title = title
            )
        }
    }

    /**
     * Paging starts at page key 1.
     */
    public fun getPageByType(type: ModuleType?, query: String): Flow<PagedSource.ResultPage<Int, SearchItemModel>> =
        PagedSource(1, GlobalSearchPageByType(type, this, query)).getFlow()

    /**
     * A null entityId becomes 0, both "info" and "info_category" map to InfoMaterial, and an image
     * is wrapped only when it is present.
     */
    internal fun GlobalSearchItemDto.toModel(): SearchItemModel {
        return SearchItemModel(
            itemId = entityId ?: 0,
            type = when(entityType) {
                "material_pdf" -> EntityType.Pdf
                "material_scorm" -> EntityType.Scorm
                "material_video" -> EntityType.Video
                "material_document" -> EntityType.Document
                "material_html" -> EntityType.Html
                "material_link" -> EntityType.Link
                "material_test" -> EntityType.Test
                "learning_program" -> EntityType.LearningProgram
                "info" -> EntityType.InfoMaterial
                "material_longread" -> EntityType.LongRead
                "info_category" -> EntityType.InfoMaterial
                else -> EntityType.Unsupported
            },
            title = title.orEmpty(),
            image = image?.let { ImageModel(it) },
            url = url.orEmpty(),
            snippet = snippet
        )
    }

    suspend fun getHistory(): List<SearchHistoryItemModel> {
        // Replaces the mirror with the table contents and returns that same mutable list, not a
        // copy.
        val history = searchHistoryProvider.getList().map { SearchHistoryItemModel(it.id, it.query) }
        queryHistory.clear()
        queryHistory.addAll(history)
        return queryHistory
    }

    suspend fun saveQuery(query: String) {
        // Duplicates are found by exact, case-sensitive string match.
        val existing = queryHistory.firstOrNull { it.query == query }
        if (existing != null) {
            // A repeated query has its old row deleted and is inserted again as a new row, so the
            // total count does not grow.
            searchHistoryProvider.deleteObject(existing.id)
        } else if(queryHistory.size >= MAX_HISTORY) {
            // drop the oldest entry to keep the history bounded
            searchHistoryProvider.deleteObject(queryHistory.first().id)
        }
        searchHistoryProvider.addObject(SearchHistoryTable(query))
        // Reloads the mirror so the next saveQuery sees the new row's id.
        getHistory()
    }

    suspend fun deleteAllQuery() {
        searchHistoryProvider.deleteAll()
    }
}
