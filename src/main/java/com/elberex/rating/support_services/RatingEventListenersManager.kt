/*
 * Adds one listener to the base module listeners: when data is dropped, it resets the stored
 * rating selection in the KeyValueStore to id -1 and the my-team flag to false. All other events
 * fall through the when and are ignored.
 */
package com.elberex.rating.support_services

import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.keyvaluestore.KeyValueStore

class RatingEventListenersManager(moduleId: Int) : SupportEventListenersManager(moduleId) {
    override fun getModuleEventListener(): List<AppEventListener> {
        val list = super.getModuleEventListener()
        // The list from the base class is changed in place and then returned, so base listeners
        // stay first.
        list.add(AppEventListener { event ->
            when (event) {
                is CoreEvents.DataDrop -> {
                    BaseApp.getApplication().assembly.getInstance(KeyValueStore::class.java)
                        .setInt("selected_rating_id", -1)
                    BaseApp.getApplication().assembly.getInstance(KeyValueStore::class.java)
                        .setBoolean("selected_rating_is_my_team", false)
                }
            }
        })
        return list
    }
}
