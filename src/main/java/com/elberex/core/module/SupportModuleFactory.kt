package com.elberex.core.module

import com.elberex.modules.Module

/**
 * Gives the modules with fixed ids that are not in the server configuration (authorization,
 * main container).
 */
interface SupportModuleFactory {
    fun getLegacyModule(moduleId: Int): Module
}
