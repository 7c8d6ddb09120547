/*
 * Paging is driven by the search view: load, a new query and the switch each reset it, and it asks
 * onLoadPage for pages numbered from 1. Each page runs the whole search off the main thread,
 * slices out its page and merges it into found, which showMaterials renders. The query and
 * scopeGeneration are captured per request, so the results of a superseded search are dropped.
 */
package com.elberex.info.screens.material_search

import com.elberex.core.data.ComponentData
import com.elberex.core.data.ListComponent
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.core.services.OnRequestPageListener
import com.elberex.info.data.local.InfoMaterial
import com.elberex.info.screens.materials.MaterialsPresenter
import com.elberex.info.screens.search.SearchAndroidView
import com.elberex.info.services.InfoSubCategoryMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * The search in the materials kept on the device: by name and description, in the category the
 * screen was opened from or (with the switch) in all of them; results come grouped by
 * subcategory, [PAGE_SIZE] materials a page.
 */
class SearchPresenter @Inject constructor() : MaterialsPresenter(), OnRequestPageListener {

    private val subCategoryMapper = InfoSubCategoryMapper()
    private var query: String = ""
    private var allCategories = false
    private var scopeGeneration = 0
    /**
     * Each subcategory row maps to its material rows, in insertion order; cleared on every reset
     * and rebuilt from page 1.
     */
    private var found: Map<ComponentData, List<ComponentData>> = emptyMap()

    private val searchView: SearchAndroidView?
        get() = view as? SearchAndroidView

    /**
     * An id of 0 or below, or the switch being on, gives null, which searches all categories.
     */
    private val categoryId: Int?
        get() = arguments?.categoryId?.takeIf { it > 0 && !allCategories }

    /**
     * No list is fetched up front; the reset makes the view request page 1.
     */
    override fun load() {
        searchView?.reset()
    }

    override fun onLoadPage(page: Int, onLoadCallback: OnLoadPageFinishCallback) {
        val query = query
        val categoryId = categoryId
        val generation = scopeGeneration
        scope.launch {
            val results = withContext(Dispatchers.Default) { search(query, categoryId) }
            // When the query or the scope changed during the search, the results are discarded:
            // results for "ab" that arrive after the query became "abc" are dropped.
            if (query != this@SearchPresenter.query || generation != scopeGeneration) return@launch
            // Page 2 drops 20 and takes 20, giving results 21 to 40.
            val pageItems = results.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
            val previous = if (page == 1) emptyMap() else found
            found = merge(previous, pageItems)
            showMaterials(found)
            // The last page is reached when page * PAGE_SIZE covers the results: with 45 results,
            // page 2 (40) continues and page 3 (60) ends.
            onLoadCallback.onLoadPageFinished(page * PAGE_SIZE >= results.size)
        }
    }

    private fun search(query: String, categoryId: Int?): List<InfoMaterial> {
        val text = query.trim()
        // A blank query finds nothing, so page 1 reports itself as the last at once.
        if (text.isEmpty()) return emptyList()
        // The order is by category, then subcategory, then order descending, so one subcategory's
        // materials are adjacent and a page can continue the previous page's last group.
        return interactor.getMaterials(categoryId).filter {
            it.name.contains(text, ignoreCase = true) || it.description?.contains(text, ignoreCase = true) == true
        }.sortedWith(compareBy({ it.categoryId }, { it.subcategoryId }, { -it.order }))
    }

    /** Adds the page's materials under their subcategories' groups. */
    private fun merge(previous: Map<ComponentData, List<ComponentData>>, page: List<InfoMaterial>): Map<ComponentData, List<ComponentData>> {
        val result = LinkedHashMap(previous)
        page.groupBy { it.subcategoryId }.forEach { (subcategoryId, materials) ->
            val sub = interactor.getSubcategory(subcategoryId) ?: return@forEach
            // An existing group is found by its IdComponent, so a later page appends to it instead
            // of opening a second group.
            val existing = result.keys.firstOrNull { it.getOrNull<com.elberex.core.data.IdComponent>()?.id == subcategoryId }
            val group = existing ?: subCategoryMapper.map(sub)
            // Material rows are taken from the subcategory's full mapped list, filtered to this
            // page's ids, so within a page they follow the mapper's order, not the search order.
            val all = (existing?.let { result[it] }.orEmpty()) +
                subCategoryMapper.map(sub).getOrNull<ListComponent>()?.items.orEmpty()
                    .filter { item -> materials.any { it.id == item.getOrNull<com.elberex.core.data.IdComponent>()?.id } }
            result[group] = all
        }
        return result
    }

    /** A change while another screen is shown is the emptied field of the menu taken down: the query stays. */
    fun onFilterChanged(text: String) {
        // Only an explicitly hidden screen is skipped; with no screen the change is applied.
        if (screen?.isVisible == false) return
        query = text
        found = emptyMap()
        searchView?.reset()
    }

    fun switchToAllCategories(isChecked: Boolean) {
        allCategories = isChecked
        // The bump invalidates searches in flight, even though the query is unchanged.
        scopeGeneration++
        found = emptyMap()
        searchView?.reset()
    }

    fun onOptionsMenuPrepared() {
        searchView?.setQuery(query)
        // The switch is offered only when the screen was opened from a category.
        if ((arguments?.categoryId ?: -1) > 0) searchView?.showSwitchLayout() else searchView?.hideSwitchLayout()
    }

    fun onBackPressed() {
        router.back()
    }

    /**
     * The inherited search and menu handling are turned off on this screen.
     */
    override fun onSearchClick() = Unit

    override fun onMenuPrepared() = Unit

    companion object {
        const val PAGE_SIZE = 20
    }
}
