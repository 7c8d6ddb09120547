package com.elberex.core.services.haptics

import android.view.HapticFeedbackConstants
import android.view.View
import com.elberex.keyvaluestore.KeyValueStore
import javax.inject.Inject

/**
 * A short vibration on taps, when the user left haptics on in the settings.
 */
class HapticsService @Inject constructor(private val keyValueStore: KeyValueStore) {

    val isEnabled: Boolean
        get() = keyValueStore.getBoolean(KEY, true)

    fun trigger(view: View) {
        if (isEnabled) view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    companion object {
        const val KEY = "haptics"
    }
}
