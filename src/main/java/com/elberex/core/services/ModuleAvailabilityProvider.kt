package com.elberex.core.services

/**
 * Whether a module of the configuration may be opened now.
 */
interface ModuleAvailabilityProvider {
    fun isModuleAvailable(moduleId: Int): Boolean

    /** The same, by the module's type name ("evaluations", "achievements", ...). */
    fun isModuleAvailable(type: String): Boolean
}
