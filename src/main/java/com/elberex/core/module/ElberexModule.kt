package com.elberex.core.module

import com.elberex.core.app.BaseApp
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.ConfigurationModule
import com.elberex.modules.ModuleArguments
import com.elberex.screens.ScreenModule
import com.elberex.screens.routing.RouterWrapper

/**
 * A module of the app: the server's module id with the router of its type (null when the type
 * has no router in this build).
 */
open class ElberexModule<R : RouterWrapper?, A : ModuleArguments>(
    private val moduleId: Int,
    router: R
) : ScreenModule<R, A>(router) {

    override fun getId(): Int = moduleId

    /** This module's entry in the company configuration. */
    val configuration: ConfigurationModule?
        get() = BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
            .getModuleConfiguration(moduleId)

    /** This module's title and icon. */
    val description: ElberexModuleDescription?
        get() = BaseApp.getApplication().assembly.getInstance(ModuleDescriptionProvider::class.java)
            .getModuleDescription(moduleId)
}
