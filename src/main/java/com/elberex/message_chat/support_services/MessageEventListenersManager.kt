/*
 * Adds a data-wipe step to the module's event listeners. The base listener list is kept, and one
 * listener is appended that reacts only to CoreEvents.DataDrop. On that event it clears the stored
 * last contact-us message and deletes all messages. Both stores are looked up from the app
 * assembly at drop time, not held by this class.
 */
package com.elberex.message_chat.support_services

import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.core.providers.admin_channel.MessagesProvider
import com.elberex.message_chat.data.ContactUsStore
import java.sql.SQLException

class MessageEventListenersManager(moduleId: Int) : SupportEventListenersManager(moduleId) {

    override fun getModuleEventListener(): MutableList<AppEventListener> {
        val moduleEventListener = super.getModuleEventListener()
        fun dropData() {
            val contactUsStore = BaseApp.getApplication().assembly.getInstance(ContactUsStore::class.java)
            val messagesProvider = BaseApp.getApplication().assembly.getInstance(MessagesProvider::class.java)
            // An SQLException is printed, not rethrown, so the listener does not throw. If
            // clearLastMessage fails, deleteAll is skipped.
            try {
                contactUsStore.clearLastMessage()
                messagesProvider.deleteAll()
            } catch (e: SQLException) {
                e.printStackTrace()
            }
        }

        moduleEventListener.add(
            AppEventListener { event ->
                (event as? CoreEvents.DataDrop)?.let {
                    dropData()
                }
            }
        )
        return moduleEventListener
    }

}
