/*
 * Main container module. On construction it registers a listener that stores on the user storage
 * whether a logout came from the user, resets the biometry-shown flag and creates the reminder
 * manager. When started, it restores a saved router state, forwards to a URL, or falls back to the
 * default first-module start. The start id comes from configuration when one is set.
 */
package com.elberex.modules

import com.elberex.ReminderManager
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.screens.MainModuleArguments
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.downloadable.DownloadServiceBinder
import com.elberex.screens.android.app.activity.ContainerActivity
import com.elberex.screens.android.module.AndroidContainerModule
import com.elberex.view.MainActivity

class MainModule(eventBus: AppEventBus) : AndroidContainerModule<ModuleArguments>() {

    private val configurationManager by lazy {
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    }

    /**
     * This is lazy, but the init block uses it, so it is resolved during construction.
     */
    private val userStorage by lazy {
        BaseApp.getApplication().assembly.getInstance(UserStorage::class.java)
    }

    init {
        eventBus.addListener(LogoutListener())
        // This runs for each new MainModule, so the flag is false again for every instance.
        userStorage.setBiometryWasShown(false)
        // The signed-in user's reminders: made here, the reminder listener loads their settings.
        BaseApp.getApplication().assembly.getInstance(ReminderManager::class.java)
    }

    override fun getId() = MODULE_ID

    override fun startFirstModule(moduleManager: ModuleManager) {
        when (val args = arguments) {
            is ContainerRouterStateModuleArguments -> {
                // An empty saved state skips restoring and uses the default start.
                if (args.state.isNotEmpty()) {
                    // The current node is reset to the root node only when this module is the
                    // router's root.
                    if (moduleManager.router.root == this) moduleManager.router.currentItemNode = moduleManager.router.rootItemNode
                    moduleManager.fromState(ModuleRouterState(args.state))
                } else {
                    super.startFirstModule(moduleManager)
                }
            }

            is MainModuleArguments -> moduleManager.forward(args.url)
            else -> super.startFirstModule(moduleManager)
        }
    }

    override fun getContainerActivityClass(): Class<out ContainerActivity> {
        return MainActivity::class.java
    }

    override fun build() {
        // not required
    }

    override fun getStartModuleId(): Int {
        // A null firstModuleId falls back to this module's own id, 43798.
        return configurationManager.firstModuleId ?: MODULE_ID
    }

    override fun beforeStart() {
        // not required
    }

    override fun onResume() {
        // not required
    }

    override fun onPause() {
        // not required
    }

    override fun onDestroy() {
        // not required
    }

    private inner class LogoutListener: AppEventListener {
        override fun onEvent(event: AppEvent) {
            // Logout stores whether the user triggered it and pauses downloads, and Login clears
            // that flag. Any other event is ignored.
            when (event) {
                is CoreEvents.Logout -> {
                    userStorage.setLogoutByUser(event.isUserAction)
                    BaseApp.getApplication().assembly.getInstance(DownloadServiceBinder::class.java).pause()
                }
                is CoreEvents.Login -> userStorage.setLogoutByUser(false)
            }
        }

    }

    companion object {
        const val MODULE_ID = 43798
    }
}
