/*
 * Builds the profile module's support parts for a given module id: each create method returns a
 * new instance with that id passed through, and getType reports the fixed type string.
 */
package com.elberex.profile.support_services

import com.elberex.core.new_support_services.EmptyReminderHandlers
import com.elberex.core.new_support_services.SupportServicesCreator
import com.elberex.profile.ProfileModuleDescription

class ProfileSupportServices : SupportServicesCreator {
    override fun getType(): String {
        return "dashboard"
    }

    /**
     * Uses the shared EmptyReminderHandlers class rather than a profile-specific one.
     */
    override fun createRemindersSection(moduleId: Int): EmptyReminderHandlers {
        return EmptyReminderHandlers(moduleId)
    }

    override fun createSynchronizable(moduleId: Int): ProfileSynchronizable {
        return ProfileSynchronizable(moduleId)
    }

    override fun createEventListener(moduleId: Int): ProfileListenerManager {
        return ProfileListenerManager(moduleId)
    }

    override fun createDescription(moduleId: Int): ProfileModuleDescription {
        return ProfileModuleDescription(moduleId)
    }
}
