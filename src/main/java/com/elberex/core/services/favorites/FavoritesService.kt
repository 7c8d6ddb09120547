package com.elberex.core.services.favorites

import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.services.favorites.database.FavoriteOfflineBean
import com.elberex.core.services.favorites.database.FavoritesOfflineProvider
import com.elberex.core.services.favorites.database.FavoritesProvider
import com.elberex.core.services.favorites.database.toFavoriteBean
import com.elberex.core.services.favorites.network.FavoritesApiService
import com.elberex.core.services.favorites.network.FavoritesSendModel
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The user's favorites: read from the device, changed at once on the device and sent to the
 * server in the background (kept and sent again with the next change or fetch when offline).
 */
@Singleton
class FavoritesService {

    private val provider by lazy { FavoritesProvider() }
    private val offlineProvider by lazy { FavoritesOfflineProvider() }
    private val sending = Mutex()

    /** Stored favorites, newest first; [limit] -1 for all. */
    fun getFavorites(limit: Int = -1): List<FavoriteBean> =
        provider.getList(limit).sortedByDescending { it.createdAt }

    fun isFavorite(id: Int, type: String): Boolean =
        provider.getByTypeAndIds(type, listOf(id)).isNotEmpty()

    /** Marks or unmarks an item (by [FavoriteOfflineBean.isFavorite]) and sends the change. */
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    fun updateFavorite(bean: FavoriteOfflineBean) {
        offlineProvider.put(bean)
        val stored = toFavoriteBean(bean)
        if (bean.isFavorite) provider.addObject(stored) else provider.delete(stored)
        GlobalScope.launch(Dispatchers.IO) { sendPending() }
    }

    /** Sends the pending changes, then replaces the stored favorites by the server's. */
    suspend fun fetch(): Boolean = withContext(Dispatchers.IO) {
        sendPending()
        FavoritesSyncTask().run()
    }

    /** One send at a time, so the server gets the changes in their order. */
    private suspend fun sendPending() = sending.withLock {
        val api = FavoritesApiService()
        val groups = offlineProvider.list.groupBy { Pair(toFavoriteBean(it).entityType, it.contextEntityId) }
        for (entry in groups.entries) {
            val beans = entry.value
            val first = beans.first()
            try {
                api.updateFavorites(
                    entry.key.first,
                    beans.map { FavoritesSendModel.SendItem(toFavoriteBean(it).entityId, it.isFavorite, it.createdAt) },
                    first.contextEntityId.takeIf { it != 0 }?.let {
                        FavoritesSendModel.ContextItem(it, first.contextEntityType)
                    }
                )
                // Only the change that was sent: one made meanwhile stays for the next send
                beans.forEach { sent ->
                    offlineProvider.dao.deleteBuilder().apply {
                        where().idEq(sent.id).and().eq("favorite", sent.isFavorite).and().eq("createdAt", sent.createdAt)
                    }.delete()
                }
            } catch (e: Exception) {
                // kept for the next try
            }
        }
    }
}
