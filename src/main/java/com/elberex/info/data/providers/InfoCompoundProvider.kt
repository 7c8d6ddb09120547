/*
 * Holds the knowledge base in memory: linked maps of categories, subcategories and materials keyed
 * by id, maps of view statistics, and queues of views and cleared new marks still waiting for the
 * server. save upserts incoming rows, merges server statistics with local ones, then link rebuilds
 * each subcategory's materials and each category's subcategories and statistic references. The add
 * methods change local statistics and queue records. Callers read the queues through the
 * getPending methods and remove what the server accepted through the mark methods.
 * deleteContentData keeps statistics and queues, while clear drops everything.
 */
package com.elberex.info.data.providers

import com.elberex.info.data.local.InfoCategory
import com.elberex.info.data.local.InfoCategoryIsNew
import com.elberex.info.data.local.InfoCategoryStatistic
import com.elberex.info.data.local.InfoCategoryViewDate
import com.elberex.info.data.local.InfoMaterial
import com.elberex.info.data.local.InfoMaterialIsNew
import com.elberex.info.data.local.InfoMaterialStatistic
import com.elberex.info.data.local.InfoMaterialViewDate
import com.elberex.info.data.local.InfoSubCategory
import javax.inject.Singleton

/**
 * The knowledge base kept on the device: categories, subcategories, materials and the user's view
 * statistics, plus the views and cleared new marks not yet sent to the server. One per
 * application; every call is synchronized.
 */
@Singleton
class InfoCompoundProvider {

    /**
     * Linked maps keep insertion order, and link and the unsorted getters return items in that
     * order.
     */
    private val categories = LinkedHashMap<Int, InfoCategory>()
    private val subcategories = LinkedHashMap<Int, InfoSubCategory>()
    private val materials = LinkedHashMap<Int, InfoMaterial>()
    private val categoryStatistics = HashMap<Int, InfoCategoryStatistic>()
    private val materialStatistics = HashMap<Int, InfoMaterialStatistic>()

    /**
     * Keyed by id, so a later view of the same item replaces the queued one and the latest date
     * wins.
     */
    private val pendingCategoryViews = LinkedHashMap<Int, InfoCategoryViewDate>()
    private val pendingMaterialViews = LinkedHashMap<Int, InfoMaterialViewDate>()
    /**
     * Sets, so clearing the same mark twice queues the id once.
     */
    private val pendingCategoryIsNew = LinkedHashSet<Int>()
    private val pendingMaterialIsNew = LinkedHashSet<Int>()

    /** Replaces the stored content with [categories], [subcategories] and [materials]; statistics stay. */
    @Synchronized
    fun save(categories: List<InfoCategory>, subcategories: List<InfoSubCategory>, materials: List<InfoMaterial>) {
        // Entries whose ids are not in the new lists stay in the maps, and an entry with the same
        // id is replaced.
        categories.forEach { category ->
            this.categories[category.id] = category
            category.statistic?.let { mergeCategoryStatistic(it) }
        }
        subcategories.forEach { this.subcategories[it.id] = it }
        materials.forEach { material ->
            this.materials[material.id] = material
            material.statistic?.let { mergeMaterialStatistic(it) }
        }
        // Runs after all three maps are updated, so the rebuilt lists include the rows that were
        // just saved.
        link()
    }

    /** A server statistic never brings back a mark or a view the user already cleared or made here. */
    private fun mergeCategoryStatistic(statistic: InfoCategoryStatistic) {
        // Example: local viewDate 100 and server 250 gives 100, while local 0 or no local gives
        // 250. The new mark survives only if the server sets it, the id is not queued as cleared,
        // and there is no local statistic, the local one is still new, or the server has no view
        // date.
        val local = categoryStatistics[statistic.id]
        categoryStatistics[statistic.id] = InfoCategoryStatistic(
            statistic.id,
            local?.viewDate?.takeIf { it != 0 } ?: statistic.viewDate,
            statistic.isNew && statistic.id !in pendingCategoryIsNew && (local == null || local.isNew || statistic.viewDate == 0)
        )
    }

    private fun mergeMaterialStatistic(statistic: InfoMaterialStatistic) {
        val local = materialStatistics[statistic.id]
        // Unlike categories, a server view date cannot bring back a mark that was cleared locally,
        // and a local isSent wins over the server's.
        materialStatistics[statistic.id] = InfoMaterialStatistic(
            statistic.id,
            local?.viewDate?.takeIf { it != 0 } ?: statistic.viewDate,
            local?.isSent ?: statistic.isSent,
            statistic.isNew && statistic.id !in pendingMaterialIsNew && (local == null || local.isNew)
        )
    }

    /** Joins materials to their subcategories and subcategories to their categories, in order. */
    private fun link() {
        // Each subcategory's list is refiltered from all materials, and every material gets the
        // shared statistic object, or null when it has none.
        subcategories.values.forEach { sub ->
            sub.materials = materials.values.filter { it.subcategoryId == sub.id }
            sub.materials.forEach { it.statistic = materialStatistics[it.id] }
        }
        categories.values.forEach { category ->
            category.subcategories = subcategories.values.filter { it.categoryId == category.id }
            category.statistic = categoryStatistics[category.id]
        }
    }

    /**
     * A null parentId gives the top-level categories, with the highest order first.
     */
    @Synchronized
    fun getCategories(parentId: Int? = null): List<InfoCategory> =
        categories.values.filter { it.parentId == parentId }.sortedByDescending { it.order }

    @Synchronized
    fun getAllCategories(): List<InfoCategory> = categories.values.toList()

    @Synchronized
    fun getCategory(id: Int): InfoCategory? = categories[id]

    @Synchronized
    fun getSubcategories(categoryId: Int): List<InfoSubCategory> =
        subcategories.values.filter { it.categoryId == categoryId }.sortedByDescending { it.order }

    @Synchronized
    fun getSubcategory(id: Int): InfoSubCategory? = subcategories[id]

    @Synchronized
    fun getMaterial(id: Int): InfoMaterial? = materials[id]

    /**
     * A null categoryId gives every material.
     */
    @Synchronized
    fun getMaterials(categoryId: Int? = null): List<InfoMaterial> =
        materials.values.filter { categoryId == null || it.categoryId == categoryId }

    @Synchronized
    fun getCategoryIdByMaterialId(id: Int): Int? = materials[id]?.categoryId

    /**
     * Even a read stores a fresh zeroed statistic for an unknown id.
     */
    @Synchronized
    fun getCategoryStatistic(id: Int): InfoCategoryStatistic =
        categoryStatistics.getOrPut(id) { InfoCategoryStatistic(id) }

    /**
     * Ids without a statistic are skipped, so the result can be shorter than ids.
     */
    @Synchronized
    fun getMaterialStatistic(ids: IntArray): List<InfoMaterialStatistic> =
        ids.toList().mapNotNull { materialStatistics[it] }

    @Synchronized
    fun addCategoryStatisticView(view: InfoCategoryViewDate) {
        // The statistic may be newly created here, and a category only points to it after the next
        // link.
        getCategoryStatistic(view.id).viewDate = view.viewDate
        pendingCategoryViews[view.id] = view
    }

    /** Clears the category's new mark here and queues it for the server. */
    @Synchronized
    fun addCategoryStatisticIsNew(moduleId: Int, isNew: InfoCategoryIsNew) {
        // Takes effect at once, so a later save cannot restore the mark while the id is queued.
        getCategoryStatistic(isNew.id).isNew = false
        pendingCategoryIsNew += isNew.id
    }

    @Synchronized
    fun addMaterialStatisticView(view: InfoMaterialViewDate) {
        val statistic = materialStatistics.getOrPut(view.id) { InfoMaterialStatistic(view.id) }
        statistic.viewDate = view.viewDate
        // A new view counts as unsent until markViewsSent confirms it.
        statistic.isSent = false
        // Attaches the statistic so the material shows the change before the next link.
        materials[view.id]?.statistic = statistic
        pendingMaterialViews[view.id] = view
    }

    /**
     * Clears the material's new mark here and queues it for the server; the category's count of
     * new materials goes down by one.
     */
    @Synchronized
    fun addMaterialStatisticIsNew(moduleId: Int, isNew: InfoMaterialIsNew, categoryId: Int) {
        val statistic = materialStatistics.getOrPut(isNew.id) { InfoMaterialStatistic(isNew.id) }
        // The count goes down only while the mark is still set, so clearing the same material
        // twice lowers it once. Example: count 1, two clears gives 0, then no change.
        if (statistic.isNew) {
            categories[categoryId]?.let { it.newMaterialsCount = (it.newMaterialsCount - 1).coerceAtLeast(0) }
        }
        statistic.isNew = false
        materials[isNew.id]?.statistic = statistic
        pendingMaterialIsNew += isNew.id
    }

    /**
     * The getters return copies, so callers can send them while the queues change.
     */
    @Synchronized
    fun getPendingCategoryViews(): List<InfoCategoryViewDate> = pendingCategoryViews.values.toList()

    @Synchronized
    fun getPendingMaterialViews(): List<InfoMaterialViewDate> = pendingMaterialViews.values.toList()

    @Synchronized
    fun getPendingCategoryIsNew(): List<Int> = pendingCategoryIsNew.toList()

    @Synchronized
    fun getPendingMaterialIsNew(): List<Int> = pendingMaterialIsNew.toList()

    /** The server took these views: they leave the queue and count as sent. */
    @Synchronized
    fun markViewsSent(categoryIds: List<Int>, materialIds: List<Int>) {
        // Ids that are not queued are ignored, and only material statistics get the isSent flag.
        categoryIds.forEach { pendingCategoryViews.remove(it) }
        materialIds.forEach {
            pendingMaterialViews.remove(it)
            materialStatistics[it]?.isSent = true
        }
    }

    @Synchronized
    fun markIsNewSent(categoryIds: List<Int>, materialIds: List<Int>) {
        pendingCategoryIsNew.removeAll(categoryIds.toSet())
        pendingMaterialIsNew.removeAll(materialIds.toSet())
    }

    /** Drops the content (names and texts follow the content language), keeping the statistics. */
    @Synchronized
    fun deleteContentData() {
        // Statistics and queues stay, so marks and views survive a content reload and can still be
        // sent.
        categories.clear()
        subcategories.clear()
        materials.clear()
    }

    /** Drops everything, statistics and unsent records included (logout). */
    @Synchronized
    fun clear() {
        // Content is dropped first, then statistics and all four queues.
        deleteContentData()
        categoryStatistics.clear()
        materialStatistics.clear()
        pendingCategoryViews.clear()
        pendingMaterialViews.clear()
        pendingCategoryIsNew.clear()
        pendingMaterialIsNew.clear()
    }
}
