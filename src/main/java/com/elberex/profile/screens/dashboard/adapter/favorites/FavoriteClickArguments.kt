package com.elberex.profile.screens.dashboard.adapter.favorites

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoriteOfflineBean

/**
 * A tap on a favorite card's favorite mark: the card's data and what was tapped ([clickOn]).
 */
class FavoriteClickArguments(
    val actualData: ComponentData,
    val clickOn: String? = null
) {

    /** Unmarks the card's item (of [type]) as favorite, on the device and then on the server. */
    fun removeFavoriteEntity(type: String) {
        val id = (actualData.data[IdComponent::class.java] as? IdComponent)?.id ?: return
        BaseApp.getApplication().assembly.getInstance(FavoritesService::class.java)
            .updateFavorite(FavoriteOfflineBean().apply {
                this.id = EntityKey(type, id)
                isFavorite = false
            })
    }
}
