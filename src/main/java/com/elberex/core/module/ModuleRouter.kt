/*
 * Routes between app modules by wrapping a shared Router. Modules can be pushed, replaced, made
 * root or popped directly, or built from a deeplink whose parsed result also becomes the module's
 * arguments. Each module is built from the configuration looked up by its id, so a deeplink whose
 * id has no configuration is dropped. The init block wires handlers, operators and a controller
 * into the router before any navigation runs. The stack can be saved as a ModuleRouterState and
 * replayed through fromState.
 */
package com.elberex.core.module

import android.app.Activity
import android.content.Context

import com.elberex.core.annotations.SingleModuleContainer
import com.elberex.core.app.BaseApp
import com.elberex.core.module.operators.ModuleContainerVisibilityNavigationOperator
import com.elberex.core.navigation.controllers.BlockingMessageShowingModuleController
import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.ModuleLinkParser
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.ConfigurationModule
import com.elberex.modules.ContainerModule
import com.elberex.modules.ContainerRouterStateModuleArguments
import com.elberex.modules.Module
import com.elberex.modules.ModuleArguments
import com.elberex.modules.ModuleManager
import com.elberex.modules.ModuleRouterState
import com.elberex.router.Router
import com.elberex.screens.ScreenModule
import com.elberex.screens.android.app.modulehandlers.ContainerModuleHandler
import com.elberex.screens.android.app.modulehandlers.SingleModuleHandler
import com.elberex.screens.android.app.operators.ActivityNavigationOperator
import com.elberex.screens.android.module.ScreenRouterStateModuleArguments

import javax.inject.Singleton

@Singleton
class ModuleRouter : ModuleManager(Router()) {

    /**
     * Resolved from the assembly on first access, not when the router is constructed.
     */
    private val configurationManager by lazy { BaseApp.application.assembly.getInstance(ConfigurationManager::class.java) }
    private val routerFactory by lazy { BaseApp.application.assembly.getInstance(RouterFactory::class.java) }
    private val supportModuleFactory by lazy { BaseApp.application.assembly.getInstance(SupportModuleFactory::class.java) }

    init {

        // The single-module handler receives the Activity class registered under the
        // SingleModuleContainer name, and the container handler receives the application's
        // container activity provider.
        val handlers = listOf(
            SingleModuleHandler(BaseApp.application.assembly.getNamedInstance(Class::class.java, SingleModuleContainer::class.java) as Class<out Activity>),
            ContainerModuleHandler(BaseApp.application.containerActivityProvider),
        )

        handlers.forEach {
            it.attachContext(BaseApp.application.assembly.getInstance(Context::class.java))
        }

        // These are registered in the constructor, so they are in place before any forward,
        // replace or route call reaches the router.
        router.addOperator(ActivityNavigationOperator(handlers))
        router.addOperator(ModuleContainerVisibilityNavigationOperator())
        router.addPostPreparingController(BlockingMessageShowingModuleController())
    }

    fun forward(module: Module) {
        router.forward(module)
    }

    fun replace(module: Module) {
        router.replace(module)
    }

    fun root(module: Module) {
        router.setNewRoot(module)
    }

    fun back(mark: String? = null) {
        router.back(mark)
    }

    /**
     * Only a ScreenModule has its router told about the new arguments. Any other module just
     * keeps the arguments that were set on it.
     */
    fun updateArguments(module: Module, args: ModuleArguments) {
        module.setArguments(args)
        (module as? ScreenModule<*, *>)?.router?.handleArguments(args)
    }

    /**
     * Always returns a module, with its id from the configuration and a router the factory builds
     * for the configuration's type.
     */
    private fun createModule(configuration: ConfigurationModule, arguments: ModuleArguments? = null): Module? {
        val result = ElberexModule<com.elberex.screens.routing.RouterWrapper?, ModuleArguments>(
            configuration.id,
            routerFactory.createRouter(configuration.type)
        )
       // Null arguments leave the module's arguments as they are rather than clearing them.
       arguments?.let {
            result.setArguments(it)
       }
        return result
    }

    private fun createModule(moduleId : Int, arguments: ModuleArguments? = null) : Module? {
        val configuration = configurationManager.getModuleConfiguration(moduleId)
        return if(configuration != null) createModule(configuration, arguments) else null
    }


    /**
     * A deeplink whose module id has no configuration pushes nothing.
     */
    override fun forward(deeplink: String) {
        val parser = BaseApp.application.assembly.getInstance(ModuleLinkParser::class.java)
        val parsedDeeplink = parser.parse(Deeplink(deeplink))
        createModule(parsedDeeplink.moduleId, parsedDeeplink)?.let { forward(it) }
    }

    override fun replace(deeplink: String) {
        val parser = BaseApp.application.assembly.getInstance(ModuleLinkParser::class.java)
        val parsedDeeplink = parser.parse(Deeplink(deeplink))
        createModule(parsedDeeplink.moduleId, parsedDeeplink)?.let { replace(it) }
    }

    override fun route(deeplink: String) {
        val parser = BaseApp.application.assembly.getInstance(ModuleLinkParser::class.java)
        val parsedDeeplink = parser.parse(Deeplink(deeplink))
        val stackItem = router.currentItem
        // When the link targets the module already on top, its arguments are updated in place
        // instead of stacking a second copy. For example, if the current item has id 7 and the
        // link parses to id 7, nothing is pushed.
        if(stackItem != null && parsedDeeplink.moduleId == stackItem.id) {
            updateArguments(stackItem, parsedDeeplink)
        } else {
            createModule(parsedDeeplink.moduleId, parsedDeeplink)?.let {
                when {
                    // A link with clearStack makes the new module the root of the stack. Any other
                    // link pushes the new module on top.
                    parsedDeeplink.clearStack -> root(it)
                    else -> forward(it)
                }
            }
        }
    }

    private fun supportCreateModule(moduleId: Int): Module {
        return supportModuleFactory.getLegacyModule(moduleId)
    }
    /**
     * Tries the configuration first and falls back to the legacy factory only when no
     * configuration exists for the id.
     */
    override fun getModule(moduleId: Int): Module? {
        return createModule(moduleId) ?: supportCreateModule(moduleId)
    }

    override fun createState(): ModuleRouterState {
        // Screen states that follow a container in the flattened stack are also collected as that container's children
        var containerChildren = mutableListOf<ModuleRouterState.ModuleState>()
        // Each container gets a fresh list, shared by reference with the screens that follow it.
        // For [Container A, Screen B, Screen C, Container D, Screen E], A's arguments end up
        // holding B and C, D's hold E, and the top-level list holds all five. Screens before the
        // first container go into a list nothing keeps. Screens whose router yields no state are
        // dropped, and so are other kinds of module.
        return ModuleRouterState(
            router.flatten()!!.map {
                it.item
            }.map {
                when(it) {
                    is ScreenModule<*, *> -> it.router.createState()?.let { screenState ->
                        ModuleRouterState.ModuleState(
                            it.id,
                            ScreenRouterStateModuleArguments(screenState)
                        ).also { moduleState ->
                            containerChildren.add(moduleState)
                        }
                    }
                    is ContainerModule -> {
                        // Reassigning starts a new child list, while the previous container keeps
                        // its own list, so its children stop growing here.
                        containerChildren = mutableListOf()
                        ModuleRouterState.ModuleState(
                            it.id,
                            ContainerRouterStateModuleArguments(containerChildren)
                        )
                    }
                    else -> {
                        null
                    }
                }
            }.filterNotNull()
        )
    }

    /**
     * Each saved entry is rebuilt from its configuration only, without the legacy fallback, and
     * forwarded in saved order. Entries with no configuration are skipped.
     */
    override fun fromState(routerState: ModuleRouterState) {
        routerState.state
            .map {
                createModule(it.id, it.arguments)
            }
            .filterNotNull()
            .forEach {
                forward(it)
            }
    }
}
