package com.elberex.myteam

import com.elberex.core.services.network.NetworkStateProvider
import javax.inject.Inject

/**
 * What the my-team screens ask of the device: whether it is online.
 */
class MyTeamContextService @Inject constructor(
    private val networkStateProvider: NetworkStateProvider,
) {
    fun isOnline(): Boolean = networkStateProvider.isConnected()
}
