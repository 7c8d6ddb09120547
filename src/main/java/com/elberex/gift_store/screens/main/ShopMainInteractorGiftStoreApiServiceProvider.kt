/*
 * Resolves a GiftStoreApiService from the application's assembly each time this provider is
 * invoked.
 */
package com.elberex.gift_store.screens.main

import com.elberex.core.app.BaseApp
import com.elberex.gift_store.data.GiftStoreApiService

internal val ShopMainInteractorGiftStoreApiServiceProvider: () -> GiftStoreApiService =
    { BaseApp.getApplication().assembly.getInstance(GiftStoreApiService::class.java) }
