/*
 * Loads the task categories from the server page by page and keeps the latest result in memory.
 * get() takes the mutex, reloads through fetch() and returns a copy of the cache. The nested
 * executor hands each page's items and page count to PaginationRequestExecutor, and each category
 * can be turned into a ComponentData.
 */
package com.elberex.tasks.services

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.api.BaseMetaElberexBean
import com.elberex.core.services.PaginationRequestExecutor
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.tasks.data.api.response.CategoriesDto
import com.elberex.tasks.data.api.response.CategoryDto
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class CategoriesRepository @Inject constructor(
    val apiService: TasksApiService,
    val networkStateProvider: NetworkStateProvider
) {
    private val cachedItems = ArrayList<CategoryDto>()
    private val lock = Mutex()

    /**
     * Every call goes to the network again, and the returned list is a snapshot that later fetches
     * do not change.
     */
    suspend fun get(): List<CategoryDto> = lock.withLock {
        fetch()
        cachedItems.toList()
    }

    suspend fun fetch(): List<CategoryDto> {
        // The cache is empty while the request runs, and it stays empty if getCategories throws.
        cachedItems.clear()
        val items = getCategories()
        cachedItems.addAll(items)
        return items
    }

    private suspend fun getCategories(): List<CategoryDto> {
        return CategoriesExecutor(apiService).run()
    }

    /** The categories (of the tasks module [moduleId]) as components, by id. */
    suspend fun getCategoriesById(moduleId: Int): Map<Int, ComponentData> =
        get().associate { it.id to mapCategoryToComponentData(it) }

    /**
     * A missing name becomes an empty title and a missing order becomes 0; every category is
     * marked as a group.
     */
    fun mapCategoryToComponentData(it: CategoryDto) = ComponentData {
        plusAssign(IdComponent(it.id))
        plusAssign(TitleComponent(it.name ?: ""))
        plusAssign(OrderComponent(it.order ?: 0))
        plusAssign(IsGroupComponent)
    }

    private class CategoriesExecutor(private val apiService: TasksApiService): PaginationRequestExecutor<CategoryDto>() {
        /**
         * Stores the page count from the response's meta through setPagesCount, then returns that
         * page's items.
         */
        override suspend fun executeRequest(page: Int): List<CategoryDto> = requestServer(page).also { setPagesCount(getPages(it)) }.let(::getItems)

        suspend fun requestServer(page: Int): BaseMetaElberexBean<CategoriesDto, Any> = apiService.getCategories(page)

        fun getItems(data: BaseMetaElberexBean<CategoriesDto, Any>): List<CategoryDto> = data.data?.items ?: listOf()

        /**
         * A missing meta or page count is treated as a single page.
         */
        fun getPages(data: BaseMetaElberexBean<CategoriesDto, Any>): Int = data.meta?.pageCount ?: 1
    }
}
