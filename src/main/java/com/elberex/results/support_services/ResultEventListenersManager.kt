/*
 * Extends the inherited module event listeners with one that deletes all stored certificates when
 * a data-drop event arrives.
 */
package com.elberex.results.support_services

import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.core.screens.certificates.CertificateProvider

internal class ResultEventListenersManager(moduleId: Int) : SupportEventListenersManager(moduleId) {

    private val certificateProvider = BaseApp.getApplication().assembly.getInstance<CertificateProvider>()

    override fun getModuleEventListener(): List<AppEventListener> {
        // The extra listener is appended after the inherited ones, so it comes last in the
        // returned list.
        val result = super.getModuleEventListener() as MutableList<AppEventListener>
        result.add { event ->
            if (event is CoreEvents.DataDrop) {
                dropData()
            }
        }
        return result
    }

    private fun dropData() {
        // Any exception from deletion is printed and swallowed, so the listener still returns
        // normally.
        try {
            certificateProvider.deleteAll()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
