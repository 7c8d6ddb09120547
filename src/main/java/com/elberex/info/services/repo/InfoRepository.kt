package com.elberex.info.services.repo

import com.elberex.core.app.BaseApp
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.services.DownloadManager
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.info.data.local.InfoCategory
import com.elberex.info.data.local.InfoMaterial
import com.elberex.info.data.local.InfoSubCategory
import com.elberex.info.data.providers.InfoCompoundProvider
import com.elberex.info.data.requests.send.ViewInfoDto
import com.elberex.info.services.api.InfoApiInteractorService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The knowledge base's data: fetched from the server ([InfoApiInteractorService]) into the
 * device's store ([InfoCompoundProvider]), with the favorite marks and download states joined in.
 */
@Singleton
class InfoRepository internal constructor(
    private val api: InfoApiInteractorService,
    private val provider: InfoCompoundProvider,
    private val favoritesService: FavoritesService,
    private val downloadManager: () -> DownloadManager?
) {

    /** The one the app's assembly makes, for the info screens and the profile's downloads alike. */
    @Inject
    internal constructor(api: InfoApiInteractorService, provider: InfoCompoundProvider, favoritesService: FavoritesService) :
        this(api, provider, favoritesService, { kotlin.runCatching { BaseApp.getApplication().assembly.getInstance(DownloadManager::class.java) }.getOrNull() })

    /** A request for one category (with its subcategories and materials). */
    class CategoryID(val id: Int)

    /** Fetches the whole knowledge base and stores it; first sends what the user viewed here. */
    suspend fun fetchAll() = withContext(Dispatchers.IO) {
        sendPending()
        val response = api.getInfo().execute()
        val data = response.body()?.success ?: throw IllegalStateException("info: ${response.code()}")
        provider.deleteContentData()
        provider.save(
            data.categories.orEmpty().map { it.toLocal() },
            data.subcategories.orEmpty().map { it.toLocal() },
            data.materials.orEmpty().map { it.toLocal() }
        )
    }

    /**
     * Fetches one category, its subcategories and materials (every page) and stores them; a
     * category the server doesn't have stores nothing.
     */
    suspend fun fetchCategory(id: Int) = withContext(Dispatchers.IO) {
        sendPending()
        val category = api.getCatalogs(ids = listOf(id), page = 1, perPage = PER_PAGE).data?.firstOrNull()
            ?: return@withContext
        val subcategories = loadPages { page -> api.getSubcategories(parentId = id, page = page, perPage = PER_PAGE).let { it.data.orEmpty() to it.meta?.pageCount } }
        val materials = loadPages { page -> api.getMaterials(categoryIds = listOf(id), page = page, perPage = PER_PAGE).let { it.data.orEmpty() to it.meta?.pageCount } }
        provider.save(listOf(category.toLocal()), subcategories.map { it.toLocal() }, materials.map { it.toLocal() })
    }

    /** Fetches materials by id and stores them. */
    suspend fun fetchMaterials(ids: List<Int>) = withContext(Dispatchers.IO) {
        val response = api.getInfoForIds(emptyList(), emptyList(), ids).execute()
        val data = response.body()?.success ?: throw IllegalStateException("info: ${response.code()}")
        provider.save(
            data.categories.orEmpty().map { it.toLocal() },
            data.subcategories.orEmpty().map { it.toLocal() },
            data.materials.orEmpty().map { it.toLocal() }
        )
    }

    private suspend fun <T> loadPages(request: suspend (Int) -> Pair<List<T>, Int?>): List<T> {
        val items = mutableListOf<T>()
        var page = 1
        do {
            val (data, pageCount) = request(page)
            items += data
            page++
        } while (page <= (pageCount ?: 1))
        return items
    }

    /** Sends the views and the cleared new marks made on this device; kept for later when offline. */
    suspend fun sendPending() = withContext(Dispatchers.IO) {
        try {
            val categoryViews = provider.getPendingCategoryViews()
            val materialViews = provider.getPendingMaterialViews()
            if (categoryViews.isNotEmpty() || materialViews.isNotEmpty()) {
                api.sendInfoView(
                    categoryViews.map { ViewInfoDto(it.id, it.viewDate) },
                    materialViews.map { ViewInfoDto(it.id, it.viewDate) }
                )
                provider.markViewsSent(categoryViews.map { it.id }, materialViews.map { it.id })
            }
            val categoriesIsNew = provider.getPendingCategoryIsNew()
            val materialsIsNew = provider.getPendingMaterialIsNew()
            if (categoriesIsNew.isNotEmpty() || materialsIsNew.isNotEmpty()) {
                api.sendIsNew(categoriesIsNew, materialsIsNew)
                provider.markIsNewSent(categoriesIsNew, materialsIsNew)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getCategories(parentId: Int? = null): List<InfoCategory> =
        provider.getCategories(parentId).onEach { withLocalState(it) }

    fun getCategory(id: Int): InfoCategory? = provider.getCategory(id)?.also { withLocalState(it) }

    fun getSubcategory(id: Int): InfoSubCategory? = provider.getSubcategory(id)?.also { sub -> sub.materials.forEach { withLocalState(it) } }

    fun getMaterial(id: Int): InfoMaterial? = provider.getMaterial(id)?.also { withLocalState(it) }

    fun getMaterials(categoryId: Int? = null): List<InfoMaterial> =
        provider.getMaterials(categoryId).onEach { withLocalState(it) }

    /** Joins the favorite mark and the download of this device into the category. */
    private fun withLocalState(category: InfoCategory) {
        category.isFavorite = favoritesService.isFavorite(category.id, FavoriteBean.TYPE_INFO_CATEGORY)
        category.download = downloadManager()?.getDownload(EntityKey("info", category.id))
        category.subcategories.forEach { sub -> sub.materials.forEach { withLocalState(it) } }
    }

    private fun withLocalState(material: InfoMaterial) {
        material.isFavorite = favoritesService.isFavorite(material.id, FavoriteBean.TYPE_INFO_MATERIAL)
        material.download = downloadManager()?.getDownload(EntityKey("info_material", material.id))
    }

    /**
     * Older app versions kept info downloads apart from the downloads list; this store has only
     * the downloads list, so there is nothing to move.
     */
    suspend fun migrateInfoMaterials() = Unit

    companion object {
        const val PER_PAGE = 100
    }
}
