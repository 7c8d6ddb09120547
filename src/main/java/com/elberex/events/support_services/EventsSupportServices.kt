package com.elberex.events.support_services

import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.core.new_support_services.SupportServicesCreator
import com.elberex.events.EventsModuleDescription

/**
 * The events module's support services (module type "events"): its drawer description and its
 * listener, which drops the stored events on a data drop.
 */
class EventsSupportServices : SupportServicesCreator {
    override fun getType(): String = "events"

    override fun createDescription(moduleId: Int): EventsModuleDescription = EventsModuleDescription(moduleId)

    override fun createEventListener(moduleId: Int): SupportEventListenersManager = EventsListenerManager(moduleId)
}
