/*
 * Adds one listener to the module's listener list so that a CoreEvents.DataDrop event clears the
 * stored events, events lists, sessions and days. The listeners from the base class are kept, and
 * this one is appended after them. The providers are fetched from the application assembly only
 * when the event arrives.
 */
package com.elberex.events.support_services

import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.events.data.db.providers.DaysProvider
import com.elberex.events.data.db.providers.EventsListProvider
import com.elberex.events.data.db.providers.EventsProvider
import com.elberex.events.data.db.providers.SessionsProvider

class EventsListenerManager(moduleId: Int) : SupportEventListenersManager(moduleId) {

    override fun getModuleEventListener(): MutableList<AppEventListener> {
        return super.getModuleEventListener().apply {
            add(
                AppEventListener { event ->
                    if (event is CoreEvents.DataDrop) dropData()
                }
            )
        }
    }

    /**
     * Each provider is looked up at the time of the drop. The tables are then cleared in a fixed
     * order: events, events list, sessions, days.
     */
    private fun dropData() {
        val eventsProvider = BaseApp.getApplication().assembly.getInstance(EventsProvider::class.java)
        val eventsListProvider = BaseApp.getApplication().assembly.getInstance(EventsListProvider::class.java)
        val sessionsProvider = BaseApp.getApplication().assembly.getInstance(SessionsProvider::class.java)
        val daysProvider = BaseApp.getApplication().assembly.getInstance(DaysProvider::class.java)
        eventsProvider.deleteAll()
        eventsListProvider.deleteAll()
        sessionsProvider.deleteAll()
        daysProvider.deleteAll()
    }

}
