package com.elberex.myteam.screens.materials_tab.track_details

import com.elberex.core.services.ModuleAvailabilityProvider

/**
 * Whether badges can be given: the rewards module ("achievements") is on for the user.
 */
internal fun ModuleAvailabilityProvider.isRewardsAvailable(): Boolean = isModuleAvailable("achievements")
