/*
 * Maps legacy module ids to module instances. The auth module wraps the auth router from the app
 * assembly, and the main module receives the app event bus. Each is built on its first request and
 * reused after that, and any other id yields null.
 */
package com.elberex.modules

import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventBus
import com.elberex.core.module.ElberexModule
import com.elberex.core.module.SupportModuleFactory
import com.elberex.modules.auth.ElberexAuthRouter
import com.elberex.screens.routing.RouterWrapper

class ElberexLegacyModuleFactory : SupportModuleFactory {

    private val authModule by lazy {
        ElberexModule<RouterWrapper, ModuleArguments>(
            43770,
            BaseApp.getApplication().assembly.getInstance(ElberexAuthRouter::class.java)
        )
    }

    private val mainModule by lazy {
        MainModule(
            BaseApp.getApplication().assembly.getInstance(AppEventBus::class.java)
        )
    }

    override fun getLegacyModule(moduleId: Int): Module? = when (moduleId) {
        // This is the same 43770 that is passed to the auth module's constructor.
        43770 -> authModule
        MainModule.MODULE_ID -> mainModule
        else -> null
    }

}
