package com.elberex.core.services.favorites.database

import com.elberex.core.app.BaseApp
import com.elberex.core.data.beans.EntityKey
import com.elberex.objectstore.DaoExtender
import javax.inject.Singleton

/**
 * The favorite changes not yet sent to the server, one per item.
 */
@Singleton
class FavoritesOfflineProvider : DaoExtender<EntityKey, FavoriteOfflineBean>(
    BaseApp.getApplication().assembly.getInstance(FavoritesDaoProvider::class.java),
    FavoriteOfflineBean::class.java
) {
    fun put(bean: FavoriteOfflineBean) {
        dao.createOrUpdate(bean)
    }
}
