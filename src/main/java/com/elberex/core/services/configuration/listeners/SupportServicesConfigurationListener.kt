package com.elberex.core.services.configuration.listeners

import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.AppEventListener
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.core.services.configuration.ConfigurationChangeListener
import com.elberex.core.services.configuration.data.ConfigurationBean

/**
 * Keeps the modules' app-event listeners in step with the configuration: on each change the
 * listeners of the previous modules are taken off the event bus and those of the current
 * modules are put on it.
 */
class SupportServicesConfigurationListener : ConfigurationChangeListener {

    private val eventBus by lazy { BaseApp.getApplication().assembly.getInstance(AppEventBus::class.java) }
    private val store by lazy { BaseApp.getApplication().assembly.getInstance(SupportServicesStore::class.java) }
    private val registered = mutableListOf<AppEventListener>()

    override fun onConfigurationChange(item: ConfigurationBean) {
        registered.forEach { eventBus.removeListener(it) }
        registered.clear()
        store.clear()
        store.getEventManagers().forEach { manager ->
            manager.moduleEventListener.forEach { listener ->
                eventBus.addListener(listener)
                registered.add(listener)
            }
        }
    }
}
