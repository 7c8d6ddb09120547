/*
 * Resolves a NetworkStateProvider from the application's assembly each time this provider is
 * invoked.
 */
package com.elberex.gift_store.screens.main

import com.elberex.core.app.BaseApp
import com.elberex.core.services.network.NetworkStateProvider

internal val ShopMainInteractorNetworkStateProvider: () -> NetworkStateProvider =
    { BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java) }
