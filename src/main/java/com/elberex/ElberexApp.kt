/*
 * Sets up the application process: it registers dependency containers, starts downloads and mobile
 * services, resets notification channels, attaches configuration listeners and schedules
 * background work. It also decides where an incoming deeplink goes, based on the login state and
 * on whether the main activity is visible, running or absent. It listens on the app event bus for
 * access-code, update and logout events and passes them to the current module's router or to the
 * logout flow. The only shared state is isCoreActivityVisible, which the activity sets through
 * coreActivityShowed and coreActivityHided and which deeplink routing reads.
 */
package com.elberex

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.emoji.bundled.BundledEmojiCompatConfig
import androidx.emoji.text.EmojiCompat
import androidx.multidex.MultiDex
import androidx.work.Configuration
import com.elberex.auth_api.usecase.LogoutUseCase
import com.elberex.complain_api.NotificationFeatureApi
import com.elberex.complain_api.data.NotificationRepository
import com.elberex.conference_api.VideoConferenceProvider
import com.elberex.core.app.BaseApp
import com.elberex.core.app.RestartIntent
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.annotations.IsUnitedBuild
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.experemental.usecase.onComplete
import com.elberex.core.features.locale.LocaleFeature
import com.elberex.core.module.ElberexModule
import com.elberex.core.module.accesscode.api.AccessLogError
import com.elberex.core.module.accesscode.modules.screens.AccessCodeScreenArguments
import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.WebUrlConverter
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.MainModuleArguments
import com.elberex.core.screens.blocking_message.BlockingMessageScreen
import com.elberex.core.services.RestartImportantDataStorage
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.listeners.SupportServicesConfigurationListener
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.utils.DeeplinkProcessing
import com.elberex.dependencies.MobileServicesDependencyContainer
import com.elberex.mobileservice.api.InitMobileServiceUseCase
import com.elberex.modules.MainModule
import com.elberex.modules.ModuleArguments
import com.elberex.providers.ApplicationDependenciesProvider
import com.elberex.providers.DependenciesProvider
import com.elberex.providers.FeatureModules
import com.elberex.screens.assembly.Assembly
import com.elberex.screens.routing.RouterWrapper
import com.elberex.services.DownloadServiceProvider
import com.elberex.services.DownloadsProgressListener
import com.elberex.services.NotificationDownloadProgressListener
import com.elberex.services.WorkManagerScheduler
import com.elberex.view.MainActivity
import com.google.gson.internal.LinkedTreeMap
import kotlin.system.exitProcess

/**
 * Serves as the process-wide application, as a listener registered on the app event bus in
 * initialize, and as the WorkManager configuration provider.
 */
class ElberexApp : BaseApp(), AppEventListener, Configuration.Provider {

    /**
     * Starts false and changes only through coreActivityShowed and coreActivityHided. When true,
     * startAppFromDeeplink routes the link inside the current module manager instead of starting
     * or restarting an activity.
     */
    var isCoreActivityVisible: Boolean = false
        private set

    /**
     * Runs after the base setup, so the assembly lookups below resolve. Downloads and mobile
     * services start before this object subscribes to events.
     */
    override fun initialize() {
        super.initialize()
        initDownloads()
        initServices()
        appEventBus.addListener(this)
        val complainRepository = BaseApp.getApplication().getAssembly().getInstance(
            NotificationFeatureApi::class.java
        ).complainRepository
        // Removes the channels named after the package and "downloads", then creates
        // "default_channel" labelled with the application name.
        complainRepository.removeChannel(packageName)
        complainRepository.removeChannel("downloads")
        complainRepository.addChannel(
            "default_channel",
            getString(com.elberex.commonresources.R.string.android_ui_general_application_name1)
        )
        val configurationManager: ConfigurationManager =
            BaseApp.getApplication().getAssembly().getInstance(ConfigurationManager::class.java)
        configurationManager.addOnConfigurationChangeListener(SupportServicesConfigurationListener())
        // Configuration listeners, including the one just added, are notified here only when the
        // network provider reports no connection. When online, no notification is triggered from
        // this method.
        if (!BaseApp.getApplication().getAssembly().getInstance(NetworkStateProvider::class.java).isConnected) {
            configurationManager.notifyConfigurationChanged()
        }
        WorkManagerScheduler().schedule()
        // Uses the emoji font bundled with the app, so emoji support does not depend on a
        // download.
        EmojiCompat.init(BundledEmojiCompatConfig(this))
    }

    private fun initServices(){
        // The use case runs with Unit as input, and its result is not observed here.
        BaseApp.getApplication().getAssembly().getInstance(InitMobileServiceUseCase::class.java).invoke(Unit)
    }

    override fun startAppFromDeeplink(launcherActivity: Activity) {
        val intent = launcherActivity.intent
        // The double-bang throws if the storage returns null. A non-empty saved position replaces
        // the launch intent's data, so the app resumes at that link instead of the incoming one.
        val currentPositionBeforeUpdate =
            BaseApp.getApplication().getAssembly().getInstance(RestartImportantDataStorage::class.java)
                .currentPositionBeforeUpdate!!
        if (currentPositionBeforeUpdate.isNotEmpty()) {
            intent.setData(Uri.parse(currentPositionBeforeUpdate))
        }
        // Without any data the method falls straight through to the base launch at the end.
        if (intent.dataString != null) {
            if (isLoggedIn()) {
                // Before routing, a BlockingMessageScreen showing in the current module is made
                // dismissable and closed through its presenter.
                BaseApp.getApplication().getAssembly().getInstance(DeeplinkProcessing::class.java).runDeeplinkProcessing()
                (moduleManager.router?.currentItem as? ElberexModule<*, *>)?.
                router?.currentScreen?.
                let {
                    if(it is BlockingMessageScreen){
                        it.canGoBack = true
                        it.presenter.back()
                    }
                }
                launcherActivity.intent.data?.let {
                    val data = it.toString()
                    val webUrlConverter = inject(WebUrlConverter::class.java)
                    // Three outcomes apply. A visible core activity gets the link converted with
                    // OPENED_APP and routed in place. A running MainActivity is brought forward
                    // with the raw link and POST_CONVERT set to true. Otherwise the launcher
                    // intent is rewritten for MainModule and handed to the base launch.
                    if(isCoreActivityVisible){
                        val url = webUrlConverter.convert(data, ApplicationState.OPENED_APP)
                        moduleManager.route(url.getStringUrl())
                    }else if(isActivityRunning(MainActivity::class.java)){
                        val intent = Intent(this, MainActivity::class.java).apply {
                            setData(Uri.parse(data))
                            putExtra(POST_CONVERT, true)
                            action = Intent.ACTION_VIEW
                            // CLEAR_TOP makes the existing MainActivity receive the intent instead
                            // of a second instance being stacked.
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        }
                       launcherActivity.startActivity(intent)
                    } else{
                        launcherActivity.intent.putExtra("module_id", MainModule.MODULE_ID)
                        launcherActivity.intent.putExtra(POST_CONVERT, true)
                        launcherActivity.intent.data = Uri.parse(data)
                        launcherActivity.intent = launcherActivity.intent
                        (super.startAppFromDeeplink(launcherActivity))
                    }
                }
                // Every logged-in path finishes the launcher and returns, so the base launch below
                // is skipped; only the third case calls it itself.
                launcherActivity.finish()
                return
            }
            // When not logged in, a united build keeps the raw link and marks it with
            // POST_CONVERT. Other builds convert it right away with KILLED_APP and replace the
            // intent data with the result.
            if(BaseApp.getApplication().getAssembly().getNamedInstance(Boolean::class.javaObjectType, IsUnitedBuild::class.java)){
                intent.data?.let {
                    intent.putExtra(POST_CONVERT, true)
                    launcherActivity.intent = intent
                }
            }else {
                intent.data?.let {
                    val data = it.toString()
                    val converted = inject(WebUrlConverter::class.java).convert(data, ApplicationState.KILLED_APP)
                    intent.data = Uri.parse(converted.getStringUrl())
                    launcherActivity.intent = intent
                }
            }
        }
        super.startAppFromDeeplink(launcherActivity)
    }

    override val startModuleId: Int
        get() = 43770

    /**
     * The module name is the second path segment when Url reports more than one. For example,
     * segments ["app", "chat"] give "chat", while a single segment gives "dashboard". A non-null
     * intent without data still falls back to the base call with null.
     */
    override fun getModuleArguments(intent: Intent?): ModuleArguments? {
        if (intent != null && intent.data != null) {
            val url = Url(intent.data.toString())
            val moduleName: String =
                if (url.getPathSegments().size > 1) url.getPathSegments().get(1) else "dashboard"
            return MainModuleArguments(moduleName, url.getStringUrl(), intent)
        }
        return super.getModuleArguments(null)
    }

    /**
     * WorkManager logs only messages at ERROR level or above.
     */
    override val workManagerConfiguration: Configuration =
        Configuration.Builder().setMinimumLoggingLevel(Log.ERROR).build()

    /**
     * Containers are added after the base ones, in this order, ending with the locale feature.
     */
    override fun addDependencies(assembly: Assembly) {
        super.addDependencies(assembly)
        assembly.addDependencyContainer(ApplicationDependenciesProvider(this).get())
        assembly.addDependencyContainer(DependenciesProvider().get())
        assembly.addDependencyContainer(MobileServicesDependencyContainer().get())
        assembly.addDependencyContainer(FeatureModules())
        assembly.addDependencyContainer(LocaleFeature)
    }

    /**
     * Each event is handled only when the current item is an ElberexModule whose router is a
     * BaseRouter; otherwise it is ignored. Logout is the exception and runs regardless.
     */
    override fun onEvent(event: AppEvent) {
        val currentItem = getModuleManager().router.currentItem
        if (event is CoreEvents.AccessCodeNeeded) {
            if(currentItem is ElberexModule<*, *>) {
                val router: RouterWrapper? =  currentItem.router
                if (router is BaseRouter) {
                    // An exact class match is required, so subclasses of AccessLogError take the
                    // map branch. A null errorLog makes the double-bang throw. In the map branch
                    // the values are read as Doubles, as Gson stores numbers, and missing keys
                    // default to 0.0. toInt then truncates, so an expires_in of 59.9 becomes 59.
                    if (event.errorLog!!::class.java == AccessLogError::class.java) {
                        router.startAccessNeededScreen(
                            AccessCodeScreenArguments(
                                attemptsAmount = (event.errorLog as AccessLogError).attempts,
                                expirationTime = event.errorLog.expires_in
                            )
                        )
                    } else {
                        //Открыть экран о слишком большом количестве попыток
                        router.startAccessNeededScreen(
                            AccessCodeScreenArguments(
                                attemptsAmount = ((event.errorLog as LinkedTreeMap<String,Double>)["attempts"]?:0.0).toInt(),
                                expirationTime = (event.errorLog["expires_in"]?:0.0).toInt()
                            )
                        )
                    }
                }
            }
        }else if (event is CoreEvents.NeedUpdateApplication) {
            if (currentItem is ElberexModule<*, *>) {
                val router: RouterWrapper? =  currentItem.router
                if (router is BaseRouter) {
                    router.startUpdateScreen()
                }
            }

        }else if(event is CoreEvents.Logout){
            logout(deeplink = event.deeplink)
        }
    }

    /**
     * Once the logout use case completes, the app is relaunched with a RestartIntent carrying the
     * optional deeplink. The process is then killed with status 0, so no code after this point
     * runs.
     */
    private fun logout(deeplink: String?){
        BaseApp.getApplication().getAssembly().getInstance(LogoutUseCase::class.java).invoke(Unit).onComplete {
            startActivity(RestartIntent(deeplink = deeplink))
            exitProcess(0)
        }
    }

    private fun initDownloads() {
        // Listeners are attached only inside the init callback, once the service is available. The
        // notification listener is added first, then DownloadsProgressListener.
        inject(DownloadServiceProvider::class.java).init { downloadService ->
            downloadService.addProgressListener(
                NotificationDownloadProgressListener(
                    this@ElberexApp,
                    BaseApp.getApplication().getAssembly().getInstance(ConfigurationManager::class.java),
                    BaseApp.getApplication().getAssembly().getInstance(NotificationRepository::class.java)
                )
            )
            downloadService.addProgressListener(DownloadsProgressListener())
        }
    }

    companion object {

        /**
         * Extra key marking an intent whose link still has to go through URL conversion on the
         * receiving side.
         */
        const val POST_CONVERT = "postConvert"
    }

    private fun isLoggedIn(): Boolean {
        val userStorage = BaseApp.getApplication().getAssembly().getInstance(UserStorage::class.java)
        // A united build also requires a non-null branding companyId in the current configuration.
        // Without it, a stored login does not count.
        return if(BaseApp.getApplication().getAssembly().getNamedInstance(Boolean::class.javaObjectType, IsUnitedBuild::class.java)) {
            BaseApp.getApplication().getAssembly().getInstance(ConfigurationManager::class.java).getConfiguration().branding?.companyId != null && userStorage.isLoggedIn
        }else{
            userStorage.isLoggedIn
        }
    }

    /**
     * Only each task's base activity is compared by class name; a null name never matches. On M
     * and later only this app's tasks are scanned. Earlier versions use the deprecated
     * getRunningTasks with no practical limit. Any exception is printed and yields false.
     */
    private fun isActivityRunning(activityClass: Class<out Activity?>): Boolean {
        try {
            val activityManager = getSystemService(ACTIVITY_SERVICE) as? ActivityManager
            if(activityManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    for (task in activityManager.appTasks) {
                        val taskInfo = task.taskInfo
                        val runningActivity: String? = taskInfo.baseActivity?.className
                        if (runningActivity.equals(activityClass.name)) {
                            //Activity is running
                            return true
                        }
                    }
                } else {
                    @Suppress("DEPRECATION") val tasks = activityManager.getRunningTasks(Int.MAX_VALUE)
                    for (task in tasks) {
                        val runningActivity = task.baseActivity?.className
                        if (runningActivity.equals(activityClass.name)) {
                            return true
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex is installed right after the base context is attached, before other application
        // code loads classes from secondary dex files.
        MultiDex.install(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        // Stops the video conference's work once the base termination has run.
        BaseApp.getApplication().getAssembly().getInstance(VideoConferenceProvider::class.java).videoConference.stopWork()
    }

    fun coreActivityHided(){
        isCoreActivityVisible = false
    }

    fun coreActivityShowed(){
        isCoreActivityVisible = true
    }
}
