package com.elberex.core.services

/**
 * Whether a module of the configuration may be opened now.
 */
interface ModuleAvailabilityProvider {
    fun isModuleAvailable(moduleId: Int): Boolean
}
