package com.elberex.core.services

import com.elberex.core.module.ElberexModuleDescription

/**
 * The title and icon of a module of the configuration.
 */
interface ModuleDescriptionProvider {
    fun getModuleDescription(moduleId: Int): ElberexModuleDescription?

    /** The same, by the module's type name ("events", "infos", ...). */
    fun getModuleDescription(type: String): ElberexModuleDescription?
}
