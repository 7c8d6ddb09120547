package com.elberex.core.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.elberex.core.events.AppEventBus
import com.elberex.core.module.ModuleRouter
import com.elberex.feather.Provides
import com.elberex.modules.ModuleArguments
import com.elberex.modules.ModuleManager
import com.elberex.screens.ScreenModule
import com.elberex.screens.android.app.activity.BaseModuleActivity
import com.elberex.screens.android.app.BaseApplication
import com.elberex.screens.android.di.AppContext
import com.elberex.screens.assembly.Assembly
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/**
 * The app's Application base. onCreate builds the Assembly (addDependencies: the base providers,
 * then the app's), then calls initialize(). The launcher calls startAppFromDeeplink, which puts the
 * start module (the intent's "module_id", else startModuleId) as the root of the module stack, the
 * start module with getModuleArguments(intent); the module handlers then show it in its activity.
 */
abstract class BaseApp : BaseApplication() {

    val appEventBus: AppEventBus by lazy { assembly.getInstance(AppEventBus::class.java) }

    open val startModuleId: Int
        get() = 0

    override fun onCreate() {
        super.onCreate()
        initialize()
    }

    final override fun onCreateAssembly(assembly: Assembly) {
        addDependencies(assembly)
    }

    open fun addDependencies(assembly: Assembly) {
        assembly.addDependencyContainer(BaseDependencies(this))
    }

    open fun initialize() {}

    open fun getModuleArguments(intent: Intent?): ModuleArguments? = null

    open fun startAppFromDeeplink(launcherActivity: Activity) {
        val intent = launcherActivity.intent
        val moduleId = intent?.getIntExtra(MODULE_ID, startModuleId) ?: startModuleId
        val module = moduleManager.getModule(moduleId)
        if (module != null) {
            // Only the start module takes the intent's arguments: a module the intent names starts
            // as it is, and its activity gets the intent and its link (setStartIntent).
            if (moduleId == startModuleId) getModuleArguments(intent)?.let { module.arguments = it }
            setStartIntent(intent)
            // While the start module runs (the sign-in, the splash or the access code it asks for), a
            // link for another module waits for it: the module it leaves for takes the intent.
            val root = moduleManager.router.root
            if (moduleId == startModuleId || root?.id != startModuleId) {
                moduleManager.router.setNewRoot(module)
            } else if (root is ScreenModule<*, *> && !BaseModuleActivity.isShown(root)) {
                // Its activity has ended while the process lives: the start module shows again.
                moduleManager.router.setNewRoot(root)
            }
        }
        launcherActivity.finish()
    }

    fun <T> inject(cls: Class<T>): T = assembly.getInstance(cls)

    inline fun <reified T> provide(): T = assembly.getInstance(T::class.java)

    inline fun <reified T> provideName(qualifier: Class<out Annotation>): T =
        assembly.getNamedInstance(T::class.java, qualifier)

    /**
     * What the framework itself provides: the application context, the module manager and the
     * app's event bus.
     */
    private class BaseDependencies(private val app: BaseApp) : DependencyContainer {

        @Provides
        fun provideContext(): Context = app

        @Provides
        @AppContext
        fun provideAppContext(): Context = app

        @Provides
        @Singleton
        fun provideModuleManager(): ModuleManager = ModuleRouter()

        /** One bus for the whole app (BaseApp.appEventBus). */
        @Provides
        @Singleton
        fun provideAppEventBus(): AppEventBus = AppEventBus()
    }

    companion object {

        const val MODULE_ID = "module_id"

        @JvmStatic
        fun getApplication(): BaseApp = BaseApplication.getInstance() as BaseApp

        val application: BaseApp
            @JvmName("applicationInstance") get() = getApplication()

        @JvmStatic
        fun <T> injectNamed(cls: Class<T>, qualifier: Class<out Annotation>): T =
            getApplication().assembly.getNamedInstance(cls, qualifier)
    }
}
