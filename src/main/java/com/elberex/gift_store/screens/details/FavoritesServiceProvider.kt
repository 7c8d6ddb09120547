/*
 * Returns the application's FavoritesService instance from the app assembly each time it is
 * invoked, typed as Any?.
 */
package com.elberex.gift_store.screens.details

import com.elberex.core.app.BaseApp
import com.elberex.core.services.favorites.FavoritesService

object FavoritesServiceProvider : () -> Any? {
    override fun invoke() = BaseApp
        .getApplication()
        .assembly
        .getInstance(FavoritesService::class.java)
}
