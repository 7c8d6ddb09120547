/*
 * Supplies the SupportServicesStore as a function value, resolving it from the application
 * assembly on every invoke.
 */
package com.elberex.learningprograms.support_services

import com.elberex.core.app.BaseApp
import com.elberex.core.new_support_services.SupportServicesStore

internal object SupportServicesStoreProvider : () -> SupportServicesStore {
    override fun invoke(): SupportServicesStore {
        return BaseApp.application.getAssembly().getInstance(SupportServicesStore::class.java)
    }
}
