/*
 * Adds one listener to the base module's listener list; it reacts only to CoreEvents.DataDrop by
 * clearing both draft tables through providers it looks up in the app assembly.
 */
package com.elberex.tasks.support_services

import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.tasks.data.db.providers.TasksAnswerDraftProvider
import com.elberex.tasks.data.db.providers.TasksDraftProvider

/**
 * Drops the locally stored task drafts and their answers when the app's data is dropped.
 */
class TasksEventListenersManager(moduleId: Int) : SupportEventListenersManager(moduleId) {

    override fun getModuleEventListener(): MutableList<AppEventListener> {
        // The new listener is appended to the list the base class returns, so the base listeners
        // stay and all other events pass through unchanged.
        return super.getModuleEventListener().apply {
            add(AppEventListener { event -> if (event is CoreEvents.DataDrop) dropData() })
        }
    }

    private fun dropData() {
        BaseApp.getApplication().assembly.getInstance(TasksAnswerDraftProvider::class.java).deleteAll()
        BaseApp.getApplication().assembly.getInstance(TasksDraftProvider::class.java).deleteAll()
    }
}
