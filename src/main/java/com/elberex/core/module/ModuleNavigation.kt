package com.elberex.core.module

/**
 * Opens a module by its internal link.
 */
interface ModuleNavigation {
    fun forward(deeplink: String)
    fun replace(deeplink: String)
}
