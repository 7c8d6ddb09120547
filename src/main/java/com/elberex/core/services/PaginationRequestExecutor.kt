package com.elberex.core.services

import com.elberex.common_api.data.network.MetaDto
import com.elberex.core.data.api.Meta

/**
 * Loads every page of a paged server list, from page 1, and gives all items together. A page is
 * asked with [executeRequest] (by default [request]); a null page ends the loading. The page
 * count, when a page reports it ([setPagination], [setPagesCount]), ends it after the last page;
 * without it an empty page ends it.
 */
abstract class PaginationRequestExecutor<T> {

    private var pagesCount: Int? = null

    open suspend fun executeRequest(page: Int): List<T>? = request(page)

    open suspend fun request(page: Int): List<T>? = null

    fun setPagination(pagination: MetaDto.Pagination?) {
        pagesCount = pagination?.pagesCount
    }

    fun setPagination(pagination: Meta.Pagination?) {
        pagesCount = pagination?.pagesCount
    }

    fun setPagesCount(count: Int?) {
        pagesCount = count
    }

    suspend fun run(): List<T> {
        val result = ArrayList<T>()
        var page = 1
        while (true) {
            val items = executeRequest(page) ?: break
            result.addAll(items)
            val count = pagesCount
            if (count != null) {
                if (page >= count) break
            } else if (items.isEmpty()) {
                break
            }
            page++
        }
        return result
    }
}
