/*
 * Builds the tabs of the feed. getComponents fetches all materials and categories and replaces
 * both stores with them. On a failure other than a server error or a cancellation, it reads the
 * stores back instead. toTabs then groups the materials into one ComponentData per tab.
 */
package com.elberex.discover.screens.pager

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ListComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.services.CodeException
import com.elberex.discover.DiscoverStringProvider
import com.elberex.discover.data.dto.get.DiscoverCategoryDTO
import com.elberex.discover.data.dto.get.DiscoverDTO
import com.elberex.discover.data.providers.DiscoversCategoryProvider
import com.elberex.discover.data.providers.DiscoversProvider
import com.elberex.discover.data.toBean
import com.elberex.discover.data.toDto
import com.elberex.discover.services.DiscoverRetrofitService
import com.elberex.screens.types.base.interactor.Interactor
import kotlin.coroutines.cancellation.CancellationException

/**
 * Loads the feed: the materials of every category from the server (kept for offline reading; when
 * the server can't be reached the kept ones are shown), as tabs: "All" first, then each category
 * that has materials, in the categories' order.
 */
class DiscoverPagerInteractor : Interactor() {

    private val apiService by lazy { BaseApp.getApplication().assembly.getInstance(DiscoverRetrofitService::class.java) }
    private val discoversProvider by lazy { BaseApp.getApplication().assembly.getInstance(DiscoversProvider::class.java) }
    private val categoriesProvider by lazy { BaseApp.getApplication().assembly.getInstance(DiscoversCategoryProvider::class.java) }
    private val stringProvider by lazy { BaseApp.getApplication().assembly.getInstance(DiscoverStringProvider::class.java) }

    private val discoverMapper = DiscoverDtoMapper()
    private val categoryMapper = DiscoverCategoryDtoMapper()

    suspend fun getComponents(): List<ComponentData> {
        val (discovers, categories) = try {
            val response = apiService.getDiscovers()
            // A server-reported error is rethrown as a CodeException and never falls back to the
            // store.
            response.error?.let { throw CodeException(it.code) }
            val discovers = response.success?.discovers.orEmpty()
            val categories = response.success?.categories.orEmpty()
            // Each set replaces the kept list, so the store mirrors the last reply, even an empty
            // one.
            discoversProvider.set(discovers.map { it.toBean() })
            categoriesProvider.set(categories.map { it.toBean() })
            discovers to categories
        } catch (e: CodeException) {
            throw e
        } catch (e: CancellationException) {
            // Cancellation passes through, so stored data never hides a cancelled load.
            throw e
        } catch (e: Exception) {
            // No connection: the materials kept from the last load, if any.
            val stored = discoversProvider.getList()
            // An empty store leaves nothing to show offline, so the original failure is rethrown.
            if (stored.isEmpty()) throw e
            stored.map { it.toDto() } to categoriesProvider.getList().map { it.toDto() }
        }
        return toTabs(discovers, categories)
    }

    private fun toTabs(discovers: List<DiscoverDTO>, categories: List<DiscoverCategoryDTO>): List<ComponentData> {
        // With no materials there are no tabs at all, not even an empty "All" tab.
        if (discovers.isEmpty()) return emptyList()
        val all = ComponentData {
            +TitleComponent(stringProvider.getCategoryAllString())
            +ListComponent(discovers.map { discoverMapper.map(it) })
        }
        // Each category tab keeps only its own materials, and empty categories are dropped. For
        // example, B with order 1 and no materials and A with order 2 and two materials give [All,
        // A]. A material whose categoryId matches no category appears only under "All".
        val tabs = categories.sortedBy { it.order }.mapNotNull { category ->
            val items = discovers.filter { it.categoryId == category.id }
            if (items.isEmpty()) return@mapNotNull null
            categoryMapper.map(category).apply {
                // Every tab needs a title component, so the mapper's output gets an empty one when
                // it has none.
                if (data[TitleComponent::class.java] == null) +TitleComponent("")
                +ListComponent(items.map { discoverMapper.map(it) })
            }
        }
        return listOf(all) + tabs
    }
}
