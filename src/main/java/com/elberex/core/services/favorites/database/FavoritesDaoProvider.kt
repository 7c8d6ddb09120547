/*
 * One shared database named "favorites_storage", at schema version 1, opened on the application
 * context and holding both favorites tables.
 */
package com.elberex.core.services.favorites.database

import android.content.Context
import com.elberex.core.data.db.BaseDaoProvider
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The database of favorites kept on the device.
 */
@Singleton
class FavoritesDaoProvider @Inject constructor(
    @AppContext context: Context
) : BaseDaoProvider(context, "favorites_storage", null, 1) {
    /**
     * The tables created in this database, one per bean class.
     */
    override fun getTables(): Array<Class<*>> = arrayOf(
        FavoriteBean::class.java,
        FavoriteOfflineBean::class.java
    )
}
