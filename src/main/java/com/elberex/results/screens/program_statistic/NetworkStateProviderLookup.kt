/*
 * Resolves the network state provider from the application assembly on every invocation as a
 * function.
 */
package com.elberex.results.screens.program_statistic

import com.elberex.core.app.BaseApp
import com.elberex.core.services.network.NetworkStateProvider

object NetworkStateProviderLookup : () -> NetworkStateProvider? {
    override fun invoke(): NetworkStateProvider {
        return BaseApp.application.assembly.getInstance(NetworkStateProvider::class.java)
    }
}
