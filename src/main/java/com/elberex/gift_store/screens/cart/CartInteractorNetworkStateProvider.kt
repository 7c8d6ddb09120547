/*
 * Function object that fetches the network state provider from the application assembly on every
 * call.
 */
package com.elberex.gift_store.screens.cart

import com.elberex.core.app.BaseApp
import com.elberex.core.services.network.NetworkStateProvider

internal object CartInteractorNetworkStateProvider : () -> Any {

    /**
     * The result is typed as Any, so callers must cast it.
     */
    override fun invoke(): Any {
        return BaseApp.getApplication().getAssembly().getInstance(NetworkStateProvider::class.java)
    }


}
