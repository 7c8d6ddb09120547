package com.elberex.message_chat.support_services

import com.elberex.core.app.BaseApp
import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.core.new_support_services.SupportServicesCreator
import com.elberex.message_chat.MessagesFeatureApi
import com.elberex.message_chat.MessagesModuleDescription

/**
 * The messages module's support services (module type "messages"): its drawer description and its
 * listener, which clears the stored messages on a data drop.
 */
class MessageSupportServices : SupportServicesCreator {
    override fun getType(): String = "messages"

    override fun createDescription(moduleId: Int): MessagesModuleDescription = MessagesModuleDescription(moduleId)

    override fun createEventListener(moduleId: Int): SupportEventListenersManager {
        // The listener reads the feature's stores, so the feature registers them first.
        BaseApp.getApplication().assembly.getInstance(MessagesFeatureApi::class.java)
        return MessageEventListenersManager(moduleId)
    }
}
