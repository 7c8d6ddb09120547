/*
 * Returns the SupportServicesStore instance from the application's assembly on each call, typed as
 * Any? for callers.
 */
package com.elberex.services

import com.elberex.core.app.BaseApp
import com.elberex.core.new_support_services.SupportServicesStore

object FullSynchronizationServiceSupportServicesStoreProvider : () -> Any? {
    override fun invoke(): Any? {
        return BaseApp.getApplication().assembly.getInstance<SupportServicesStore>()
    }
}
