/*
 * Returns the application's NetworkStateProvider instance from the app assembly on every
 * invocation, typed as Any? for the caller.
 */
package com.elberex.gift_store.screens.details

import com.elberex.core.app.BaseApp
import com.elberex.core.services.network.NetworkStateProvider

object NetworkStateProviderSource : () -> Any? {
    override fun invoke() =
        BaseApp
            .getApplication()
            .assembly
            .getInstance(NetworkStateProvider::class.java)
}
