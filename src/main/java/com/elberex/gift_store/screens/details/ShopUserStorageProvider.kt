/*
 * Returns the application's ShopUserStorage instance from the app assembly each time it is
 * invoked, typed as Any?.
 */
package com.elberex.gift_store.screens.details

import com.elberex.core.app.BaseApp
import com.elberex.gift_store.data.ShopUserStorage

object ShopUserStorageProvider : () -> Any? {
    override fun invoke() = BaseApp
        .getApplication()
        .assembly
        .getInstance(ShopUserStorage::class.java)
}
