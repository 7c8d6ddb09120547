/*
 * Supplies the ModuleAvailabilityProvider by looking it up in the application assembly each time
 * the lambda is invoked.
 */
package com.elberex.profile.screens.dashboard

import com.elberex.core.app.BaseApp
import com.elberex.core.services.ModuleAvailabilityProvider

val moduleAvailabilitySource: () -> ModuleAvailabilityProvider = { BaseApp.getApplication().assembly.getInstance(ModuleAvailabilityProvider::class.java) }
