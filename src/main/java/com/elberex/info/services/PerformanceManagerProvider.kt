/*
 * Looks up the PerformanceManager from the application's assembly on every call, usable wherever a
 * () -> PerformanceManager factory is expected.
 */
package com.elberex.info.services

import com.elberex.core.app.BaseApp
import com.elberex.core.services.analytics.PerformanceManager

object PerformanceManagerProvider : () -> PerformanceManager {
    override fun invoke(): PerformanceManager {
        val app = BaseApp.getApplication()
        val assembly = app.assembly
        return assembly.getInstance(PerformanceManager::class.java)
    }
}
