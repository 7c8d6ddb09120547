package com.elberex.core.services

import com.elberex.core.module.ElberexModuleDescription

/**
 * The title and icon of a module of the configuration.
 */
interface ModuleDescriptionProvider {
    fun getModuleDescription(moduleId: Int): ElberexModuleDescription?
}
