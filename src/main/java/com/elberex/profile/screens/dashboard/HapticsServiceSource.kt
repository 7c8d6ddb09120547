/*
 * Supplies the HapticsService by looking it up in the application assembly on every call.
 */
package com.elberex.profile.screens.dashboard

import com.elberex.core.app.BaseApp
import com.elberex.core.services.haptics.HapticsService

val hapticsServiceSource: () -> HapticsService = {
    BaseApp.getApplication().assembly.getInstance(HapticsService::class.java)
}
