package com.elberex.info.data.models

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.services.favorites.database.FavoriteOfflineBean

/**
 * A material found by the info search, with its favorite mark and download state.
 */
data class InfoSearchModel(
    val id: Int,
    val categoryId: Int,
    val title: String,
    val description: String?,
    val image: Image?,
    val attachment: ApiFile?,
    val isFavorite: Boolean,
    val downloadStatus: String = "none",
    val downloadProgress: Int = 0,
    val downloadSize: Long = 0L
) {
    /** Turns the favorite mark over (kept on the device and sent to the server). */
    fun favoriteClick(favoritesService: FavoritesService) {
        favoritesService.updateFavorite(FavoriteOfflineBean().apply {
            id = EntityKey(FavoriteBean.TYPE_INFO_MATERIAL, this@InfoSearchModel.id)
            isFavorite = !this@InfoSearchModel.isFavorite
            name = title
            image = this@InfoSearchModel.image
            categoryId = this@InfoSearchModel.categoryId
        })
    }
}
