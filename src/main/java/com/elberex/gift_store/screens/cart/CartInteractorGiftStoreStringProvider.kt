/*
 * Function object that looks up the gift store string provider in the application assembly each
 * time it is invoked.
 */
package com.elberex.gift_store.screens.cart

import com.elberex.core.app.BaseApp
import com.elberex.gift_store.GiftStoreStringProvider

internal object CartInteractorGiftStoreStringProvider : () -> GiftStoreStringProvider {

    /**
     * The return type stays GiftStoreStringProvider, so callers need no cast.
     */
    override fun invoke(): GiftStoreStringProvider {
        return BaseApp.getApplication().getAssembly().getInstance(GiftStoreStringProvider::class.java)
    }

}
