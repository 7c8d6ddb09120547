package com.elberex.profile.data

import com.elberex.common.features.configuration.configuration.data.repository.ModuleType
import com.elberex.core.paging.PagedSource
import com.elberex.core.services.CodeException
import com.elberex.profile.data.models.SearchItemModel

/**
 * Pages of the global search for one query, in one kind of content (all kinds when [type] is null).
 * A page is full when it holds [PER_PAGE] items; then the next page is offered.
 */
internal class GlobalSearchPageByType(
    private val type: ModuleType?,
    private val repository: GlobalSearchRepository,
    private val query: String
) : PagedSource.PageSource<Int, SearchItemModel> {

    companion object {
        const val PER_PAGE = 20
    }

    override suspend fun requestPage(key: Int): PagedSource.Page<Int, SearchItemModel> {
        val response = repository.searchApi.search(query, type?.toServerType(), key, PER_PAGE)
        response.error?.let { throw CodeException(it.code ?: 0, it.message) }
        val items = with(repository) { response.success.orEmpty().map { it.toModel() } }
        return PagedSource.Page(
            items = items,
            next = if (items.size >= PER_PAGE) key + 1 else null,
            prev = if (key > 1) key - 1 else null
        )
    }

    override fun findPage(item: SearchItemModel, pages: Map<Int, PagedSource.Page<Int, SearchItemModel>>): Int? =
        pages.entries.firstOrNull { item in it.value.items }?.key

    /** The kind's name in the search API, as the server lists it in its types. */
    private fun ModuleType.toServerType(): String? = when (this) {
        ModuleType.Info -> "infos"
        ModuleType.LearningItems -> "learning_materials"
        ModuleType.Unsupported -> null
    }
}
