/*
 * Function object returning the PerformanceManager from the app assembly on each invocation.
 */
package com.elberex.core.services.analytics

import com.elberex.core.app.BaseApp

internal object PerformanceManagerProvider : () -> Any? {

    override fun invoke(): Any? {
        return BaseApp.getApplication().assembly.getInstance(PerformanceManager::class.java)
    }
}
