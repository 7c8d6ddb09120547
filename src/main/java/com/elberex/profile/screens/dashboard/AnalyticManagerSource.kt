/*
 * Supplies the AnalyticManager by looking it up in the application assembly each time the lambda
 * is invoked.
 */
package com.elberex.profile.screens.dashboard

import com.elberex.core.app.BaseApp
import com.elberex.core.services.analytics.AnalyticManager

val analyticManagerSource: () -> AnalyticManager = {
    BaseApp.getApplication().assembly.getInstance(AnalyticManager::class.java)
}
