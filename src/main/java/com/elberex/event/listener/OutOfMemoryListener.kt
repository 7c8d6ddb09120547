package com.elberex.event.listener

import android.view.View
import com.elberex.R
import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.providers.MemoryService
import com.elberex.core.services.Notifier

/**
 * Each time the app comes to the front it checks the device storage where materials are
 * downloaded; when less than [MIN_FREE_BYTES] is free, the user is told at the bottom of [view].
 */
class OutOfMemoryListener(private val view: View) : AppEventListener {

    override fun onEvent(event: AppEvent) {
        if (event !is CoreEvents.ApplicationOpened) return
        val free = BaseApp.getApplication().assembly.getInstance(MemoryService::class.java).getStorageInfo().first
        if (free < MIN_FREE_BYTES) {
            Notifier.notify(view, R.string.common_no_free_space, Notifier.Length.LONG)
        }
    }

    companion object {
        const val MIN_FREE_BYTES = 100L * 1024L * 1024L
    }
}
