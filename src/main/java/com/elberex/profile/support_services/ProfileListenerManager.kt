/*
 * Clears the profile module's stored search history when a core DataDrop event arrives, by adding
 * one listener to the module's inherited event listeners.
 */
package com.elberex.profile.support_services

import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.profile.data.db.providers.SearchHistoryProvider

class ProfileListenerManager(moduleId: Int) : SupportEventListenersManager(moduleId) {
    /**
     * apply adds to the list that super returns, so the base listeners are kept, and any other
     * event type is ignored.
     */
    override fun getModuleEventListener() = super.getModuleEventListener().apply {
        add(AppEventListener {
            if (it is CoreEvents.DataDrop)
                dropData()
        })
    }

    private fun dropData() {
        BaseApp.application.assembly.getInstance(SearchHistoryProvider::class.java).deleteAll()
    }
}
