package com.elberex.profile.screens.dashboard

import com.elberex.core.app.BaseApp
import com.elberex.profile.ProfileAnalyticService

/**
 * Each call resolves the service from the application assembly anew.
 */
val profileAnalyticServiceSource: () -> ProfileAnalyticService = {
    BaseApp.getApplication().assembly.getInstance(ProfileAnalyticService::class.java)
}
