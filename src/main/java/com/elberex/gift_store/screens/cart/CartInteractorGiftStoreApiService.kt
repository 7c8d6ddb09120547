/*
 * Function object that fetches the gift store API service from the application assembly each time
 * it is invoked.
 */
package com.elberex.gift_store.screens.cart

import com.elberex.core.app.BaseApp
import com.elberex.gift_store.data.GiftStoreApiService

internal object CartInteractorGiftStoreApiService : () -> Any {

    /**
     * The result is typed as Any, so callers must cast it.
     */
    override fun invoke(): Any {
        return BaseApp.getApplication().getAssembly().getInstance(GiftStoreApiService::class.java)
    }

}
