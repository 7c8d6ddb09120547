package com.elberex.core.utils

import com.elberex.core.app.BaseApp
import com.elberex.keyvaluestore.KeyValueStore

/**
 * Whether testers switched on the debug behaviour on this device (a flag in the key-value
 * store): downloads marked deleted are then removed at once.
 */
class DebugChecker {

    fun isDebugForTesters(): Boolean =
        BaseApp.getApplication().assembly.getInstance(KeyValueStore::class.java).getBoolean(KEY, false)

    fun setDebugForTesters(enabled: Boolean) {
        BaseApp.getApplication().assembly.getInstance(KeyValueStore::class.java).setBoolean(KEY, enabled)
    }

    companion object {
        const val KEY = "debug_for_testers"
    }
}
