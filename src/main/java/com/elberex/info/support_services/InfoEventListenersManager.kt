/*
 * Extends the module's event listeners with one that wipes stored info data. A data-drop event
 * clears the compound provider, a locale change deletes only its content data, and other events
 * are ignored. The provider is fetched from the application assembly when the event arrives, not
 * when the listener is registered.
 */
package com.elberex.info.support_services

import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.info.data.providers.InfoCompoundProvider

class InfoEventListenersManager(moduleId: Int) : SupportEventListenersManager(moduleId) {
    override fun getModuleEventListener(): MutableList<AppEventListener> {
        val list = super.getModuleEventListener()
        list.add(AppEventListener {
            if (it is CoreEvents.DataDrop) {
                dropData()
            } else if (it is CoreEvents.LocaleChanged) {
                dropLocalizedData()
            }
        })
        return list
    }

    private fun dropData() {
        val app = BaseApp.getApplication()
        val assembly = app.assembly
        val infoCompoundRepository = assembly.getInstance(InfoCompoundProvider::class.java)

        infoCompoundRepository.clear()
    }

    private fun dropLocalizedData() {
        val app = BaseApp.getApplication()
        val assembly = app.assembly
        val infoCompoundRepository = assembly.getInstance(InfoCompoundProvider::class.java)

        // Errors are printed and swallowed here, while clear in dropData has no such guard.
        try {
            infoCompoundRepository.deleteContentData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
