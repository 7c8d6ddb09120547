package com.elberex.core.services.synchronization

import com.elberex.downloadable.Downloadable

/**
 * A module's data that the full synchronization brings up to date, and the files it wants
 * downloaded in advance.
 */
interface Synchronizable {
    fun sync(listener: UpdateListener)
    fun getDataForPreload(): List<Downloadable>? = null
}
