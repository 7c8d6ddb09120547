/*
 * Resolves a FavoritesService from the application's assembly each time this provider is invoked.
 */
package com.elberex.gift_store.screens.main

import com.elberex.core.app.BaseApp
import com.elberex.core.services.favorites.FavoritesService

internal val ShopMainInteractorFavoritesServiceProvider: () -> FavoritesService =
    { BaseApp.getApplication().assembly.getInstance(FavoritesService::class.java) }
