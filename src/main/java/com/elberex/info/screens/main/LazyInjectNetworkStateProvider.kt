/*
 * Wraps the application assembly's NetworkStateProvider lookup as a no-argument function, so the
 * lookup is deferred until invoked and repeated per call.
 */
package com.elberex.info.screens.main

import com.elberex.core.app.BaseApp
import com.elberex.core.services.network.NetworkStateProvider
import kotlin.jvm.functions.Function0

class LazyInjectNetworkStateProvider() : Function0<NetworkStateProvider> {
    override fun invoke(): NetworkStateProvider {
        return BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java)
    }
}
