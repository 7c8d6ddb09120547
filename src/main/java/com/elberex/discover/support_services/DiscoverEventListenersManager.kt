/*
 * On a CoreEvents.DataDrop event, deletes all stored discovers and discover categories. It does
 * this by adding one listener to the module listeners inherited from SupportEventListenersManager.
 * The providers are looked up in the application assembly each time the event arrives. Other
 * events pass through this listener without effect.
 */
package com.elberex.discover.support_services

import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.discover.data.providers.DiscoversCategoryProvider
import com.elberex.discover.data.providers.DiscoversProvider
import java.sql.SQLException

class DiscoverEventListenersManager(
        moduleId: Int
) : SupportEventListenersManager(moduleId) {

    override fun getModuleEventListener(): MutableList<AppEventListener> {
        // The inherited list is extended rather than replaced, so the base listeners keep running
        // alongside this one.
        return super.getModuleEventListener().apply {
            this.add(
                    AppEventListener {
                        if (it is CoreEvents.DataDrop) {
                            dropData()
                        }
                    }
            )
        }
    }

    /**
     * Discovers are deleted before categories. An exception from the first deleteAll skips the
     * second, and SQLException or NullPointerException is only printed, never rethrown.
     */
    private fun dropData() {
        val discoversProvider = BaseApp.getApplication().assembly.getInstance(DiscoversProvider::class.java)
        val discoversCategoryProvider = BaseApp.getApplication().assembly.getInstance(DiscoversCategoryProvider::class.java)

        try {
            discoversProvider.deleteAll()
            discoversCategoryProvider.deleteAll()
        } catch (e: SQLException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }
}
