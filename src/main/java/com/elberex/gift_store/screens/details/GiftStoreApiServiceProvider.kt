/*
 * Returns the application's GiftStoreApiService instance from the app assembly each time it is
 * invoked, typed as Any?.
 */
package com.elberex.gift_store.screens.details

import com.elberex.core.app.BaseApp
import com.elberex.gift_store.data.GiftStoreApiService

object GiftStoreApiServiceProvider : () -> Any? {
    override fun invoke() = BaseApp
        .getApplication()
        .assembly
        .getInstance(GiftStoreApiService::class.java)
}
