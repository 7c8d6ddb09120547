/*
 * Function object that fetches the shop user storage from the application assembly each time it is
 * invoked.
 */
package com.elberex.gift_store.screens.cart

import com.elberex.core.app.BaseApp
import com.elberex.gift_store.data.ShopUserStorage

internal object CartInteractorShopUserStorage : () -> ShopUserStorage {

    /**
     * Returns it typed as ShopUserStorage, so no cast is needed.
     */
    override fun invoke(): ShopUserStorage {
        return BaseApp.getApplication().getAssembly().getInstance(ShopUserStorage::class.java)
    }

}
