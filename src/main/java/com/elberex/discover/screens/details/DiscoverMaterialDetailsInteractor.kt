/*
 * Serves the material details screen. It fetches one material from the server, falling back to the
 * stored copy when the failure is not a CodeException. It then pushes view counts, likes and
 * favorites, writing the bean back into the local store after each call so the offline copy
 * follows what the user saw. Each service is resolved lazily from the app assembly on first use.
 */
package com.elberex.discover.screens.details

import com.elberex.core.app.BaseApp
import com.elberex.core.services.CodeException
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.discoverFavorite
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.discover.actions.ViewAction
import com.elberex.discover.data.beans.DiscoverBean
import com.elberex.discover.data.providers.DiscoversProvider
import com.elberex.discover.data.toBean
import com.elberex.discover.services.DiscoverRetrofitService
import com.elberex.screens.types.base.interactor.Interactor

/**
 * A material of the feed: loads it (the kept copy when offline), counts its view, sends likes and
 * favorites.
 */
class DiscoverMaterialDetailsInteractor : Interactor() {

    private val apiService by lazy { BaseApp.getApplication().assembly.getInstance(DiscoverRetrofitService::class.java) }
    private val discoversProvider by lazy { BaseApp.getApplication().assembly.getInstance(DiscoversProvider::class.java) }
    private val favoritesService by lazy { BaseApp.getApplication().assembly.getInstance(FavoritesService::class.java) }
    private val networkStateProvider by lazy { BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java) }
    private val configurationManager by lazy { BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java) }
    private val viewAction by lazy { BaseApp.getApplication().assembly.getInstance(ViewAction::class.java) }

    /**
     * Holds the id of the supported "discovers" module, or -1 when none is configured. The
     * presenter uses it for view counting and share links.
     */
    val moduleId: Int
        get() = configurationManager.getSupportModuleConfiguration("discovers")?.id ?: -1

    suspend fun getMaterial(id: Int, categoryId: Int): DiscoverBean {
        val bean = try {
            val response = apiService.getDiscover(id, categoryId)
            // A server-reported error becomes a CodeException with its code. A reply that lacks
            // the requested material becomes a 404 CodeException.
            response.error?.let { throw CodeException(it.code) }
            response.success?.discovers?.firstOrNull { it.id == id }?.toBean()
                ?: throw CodeException(404, "discover $id")
        } catch (e: CodeException) {
            // CodeExceptions are caught first and rethrown, so server errors never fall back to
            // the stored copy. Other failures, such as a lost connection, use the kept bean, and
            // are rethrown when nothing is stored under the id.
            throw e
        } catch (e: Exception) {
            discoversProvider.getObject(id) ?: throw e
        }
        // Both paths store the bean, so a fresh server reply replaces the kept copy.
        discoversProvider.addObject(bean)
        return bean
    }

    /** Counts the view of [bean] on the server once and keeps the new counters. */
    suspend fun sendView(bean: DiscoverBean) {
        // The bean is queued first and then sent by execute(). It is stored only after both calls
        // return, since an exception skips the save.
        viewAction.view(moduleId, bean)
        viewAction.execute()
        discoversProvider.addObject(bean)
    }

    suspend fun setLiked(bean: DiscoverBean) {
        // The caller has already flipped the like state on the bean; an exception here skips the
        // save, so the kept copy is left as it was.
        apiService.setLike(bean.id, bean.isLiked)
        discoversProvider.addObject(bean)
    }

    suspend fun setFavorite(bean: DiscoverBean) {
        // A null name is sent as empty text. As in setLiked, the store is written only after the
        // favorite update returns.
        favoritesService.updateFavorite(
            discoverFavorite(bean.id, bean.name.orEmpty(), bean.image, bean.categoryId, bean.isFavorite)
        )
        discoversProvider.addObject(bean)
    }

    fun isOnline() = networkStateProvider.isConnected()
}
