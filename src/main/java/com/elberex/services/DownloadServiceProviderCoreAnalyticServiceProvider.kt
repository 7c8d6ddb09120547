/*
 * Returns the CoreAnalyticService instance from the application's assembly on each call, typed as
 * Any? for callers.
 */
package com.elberex.services

import com.elberex.core.app.BaseApp
import com.elberex.core.services.analytics.CoreAnalyticService

object DownloadServiceProviderCoreAnalyticServiceProvider : () -> Any? {
    override fun invoke(): Any? {
        return BaseApp.getApplication().assembly.getInstance<CoreAnalyticService>()
    }
}
