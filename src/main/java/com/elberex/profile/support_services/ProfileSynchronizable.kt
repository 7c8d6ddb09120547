package com.elberex.profile.support_services

import com.elberex.core.services.synchronization.Synchronizable
import com.elberex.core.services.synchronization.UpdateListener

/**
 * The dashboard module's part of a full sync. The dashboard keeps no content of its own offline
 * (its widgets are loaded each time it is shown), so there is nothing to fetch and the sync ends
 * at once.
 */
class ProfileSynchronizable(private val moduleId: Int) : Synchronizable {
    override fun sync(listener: UpdateListener) {
        listener.onEndUpdate()
    }
}
