package com.elberex.core.services.favorites.database

import java.sql.SQLException
import javax.inject.Singleton

/**
 * Reads the user's favorites as stored on the device (changes made offline are already in them,
 * see FavoritesService.updateFavorite), for the modules that show favorite marks offline.
 */
@Singleton
class FavoritesCompoundProvider {

    private val provider by lazy { FavoritesProvider() }

    /** Every stored favorite. */
    @Throws(SQLException::class)
    fun getFavorites(): List<FavoriteBean> = provider.getList(-1)

    /** The stored favorites of one entity type among the given ids. */
    @Throws(SQLException::class)
    fun getFavorites(type: String, ids: List<Int>): List<FavoriteBean> =
        if (ids.isEmpty()) emptyList() else provider.getByTypeAndIds(type, ids)
}
