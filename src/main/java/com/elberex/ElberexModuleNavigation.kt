package com.elberex

import com.elberex.core.module.ModuleNavigation
import com.elberex.modules.ModuleManager

/**
 * Opens modules by their internal links through the app's module manager: forward puts the
 * module on top of the current one, replace swaps the current one for it.
 */
class ElberexModuleNavigation(private val moduleManager: ModuleManager) : ModuleNavigation {

    override fun forward(deeplink: String) {
        moduleManager.forward(deeplink)
    }

    override fun replace(deeplink: String) {
        moduleManager.replace(deeplink)
    }
}
