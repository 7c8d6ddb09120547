package com.elberex.core.services.favorites

import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.services.favorites.database.FavoritesProvider
import com.elberex.core.services.favorites.network.FavoritesApiService
import com.elberex.core.services.synchronization.tasks.Task

/**
 * Part of the full synchronization: replaces the stored favorites by the server's list (a type
 * it no longer holds is cleared). True when the list came.
 */
class FavoritesSyncTask : Task<Boolean> {
    override suspend fun run(): Boolean {
        val response = FavoritesApiService().getFavorites(null)
        val items = response.success?.items ?: return false
        val provider = FavoritesProvider()
        provider.set(items.map { FavoriteBean(it) })
        return true
    }
}
