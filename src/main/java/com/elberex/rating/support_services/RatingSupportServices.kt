package com.elberex.rating.support_services

import com.elberex.core.new_support_services.SupportServicesCreator
import com.elberex.core.services.synchronization.Synchronizable
import com.elberex.rating.RatingModuleDescription

/**
 * What the rating module (type "achievements") brings besides its screens: its side-menu entry, its
 * part of the full sync (the badges seen on this device) and its listener that forgets the selected
 * rating when the user's data is dropped.
 */
class RatingSupportServices : SupportServicesCreator {

    override fun getType(): String = "achievements"

    override fun createDescription(moduleId: Int): Any = RatingModuleDescription(moduleId)

    override fun createSynchronizable(moduleId: Int): Synchronizable = RatingSynchronizable()

    override fun createEventListener(moduleId: Int): RatingEventListenersManager = RatingEventListenersManager(moduleId)
}
