/*
 * Hosts the app's module screens as the main container activity. It wires them to the app's event
 * bus, the drawer menu and incoming URLs. Creation registers the activity's dependency container,
 * subscribes to the bus, builds the exit entry, event listeners and logo, then sends the launch
 * intent through the same path as later intents. Each URL is optionally converted, checked against
 * the current company in a united build, and routed by the module manager. Some wiring lives only
 * while the activity is visible: the bus listeners between onStart and onStop, and the drawer's
 * sync subscription between onResume and onPause. Volume keys are captured while volume listeners
 * exist.
 */
package com.elberex.view

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.elberex.ElberexApp
import com.elberex.R
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LocaleManager
import com.elberex.core.app.RestartIntent
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.di.ShareHelperProvider
import com.elberex.core.di.annotations.IsUnitedBuild
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.module.ElberexModule
import com.elberex.core.navigation.BlockingMessageShowListener
import com.elberex.core.navigation.controllers.ActionBarNavigationController
import com.elberex.core.navigation.controllers.BlockinMessageShowingController
import com.elberex.core.navigation.controllers.IntercomAlertingController
import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.WebUrlConverter
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.blocking_message.BlockingMessageDataStorage
import com.elberex.core.screens.screen_interfaces.ContentScreen
import com.elberex.core.screens.videoplayer.volume_chahge_manager.VolumeChangeType
import com.elberex.core.screens.videoplayer.volume_chahge_manager.VolumeStateChangeManager
import com.elberex.core.services.ElberexApiService
import com.elberex.core.services.FullSyncService
import com.elberex.core.services.LocaleAnalytic
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.utils.MenuUtils
import com.elberex.core.view.LogoController
import com.elberex.event.listener.AccessDeniedListener
import com.elberex.event.listener.BlockingMessageEventListener
import com.elberex.event.listener.CompanyDisabledListener
import com.elberex.event.listener.MaintenanceListener
import com.elberex.event.listener.OutOfMemoryListener
import com.elberex.event.listener.RestartListener
import com.elberex.mobileservice.api.SendPushTokenUseCase
import com.elberex.modules.ExitModuleDescription
import com.elberex.modules.MainModule
import com.elberex.modules.Module
import com.elberex.modules.ModuleManager
import com.elberex.providers.ActivityDependencies
import com.elberex.screens.ScreenModule
import com.elberex.screens.android.app.BaseApplication
import com.elberex.screens.android.app.activity.ContainerActivity
import com.elberex.screens.android.view.ToolbarController
import com.elberex.view.menu.DrawerMenuController
import com.google.android.material.dialog.MaterialAlertDialogBuilder

@Suppress("DEPRECATION")
class MainActivity : ContainerActivity(), AppEventListener {

    /**
     * Registered as a navigation operator on each module router in
     * addNavigationOperatorsToModuleRouter.
     */
    private val intercomAlertingController = IntercomAlertingController()

    private var authStorage: AuthStorage? = null

    /**
     * Resolved when the activity object is constructed, before attachBaseContext or onCreate run.
     */
    private val eventBus = BaseApp.getApplication().assembly.getInstance<AppEventBus>(AppEventBus::class.java)
    /**
     * Stays null until setupEventListeners runs in onCreate, so the forEach calls in onStart and
     * onStop do nothing before then.
     */
    private var eventListeners: MutableList<AppEventListener>? = null

    private val localeManager: LocaleManager by lazy {
        BaseApp.getApplication().assembly.getInstance(LocaleManager::class.java)
    }

    /**
     * Holds the context as passed in, before the locale wrapper is applied.
     */
    private var originalContext: Context? = null
    private val volumeStateChangeManager = BaseApp.getApplication().assembly.getInstance<VolumeStateChangeManager>(
            VolumeStateChangeManager::class.java)
    private var activityService: ElberexApiService? = null

    private var drawerMenuController: DrawerMenuController? = null

    private var logoController: LogoController? = null

    private val elberexApplication get() = BaseApp.getApplication() as ElberexApp

    /**
     * Non-null only while the change-company dialog is on screen; this stops a second intent from
     * stacking another dialog.
     */
    private var changeCompanyDialog: AlertDialog? = null

    /**
     * Lazy, so the container is created on first use, which is its registration at the start of
     * onCreate.
     */
    private val activityDependencies by lazy { ActivityDependencies(this) }

    private val blockingMessageDataStorage: BlockingMessageDataStorage by lazy {
        BaseApp.getApplication().assembly.getInstance(BlockingMessageDataStorage::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate, so any lookup made during the base class's creation
        // can already find the activity's dependencies.
        BaseApp.getApplication().assembly.addDependencyContainer(activityDependencies)
        super.onCreate(savedInstanceState)
        eventBus.addListener(this)
        authStorage = BaseApp.getApplication().assembly.getInstance(AuthStorage::class.java)
        setupExitModule()
        setupEventListeners()
        setupLogoController()
        activityService = BaseApp.getApplication().assembly.getInstance(ElberexApiService::class.java)
        // The launch intent goes through onNewIntent, so a first start and a later delivery share
        // the same URL handling. An intent without data is ignored there.
        if (intent != null) {
            onNewIntent(intent)
        }

        // Sizes the top and bottom spacer views to the combined cutout, system bar and keyboard
        // insets. With types combined, each side takes the largest inset. For example, a 48px
        // navigation bar and an 800px open keyboard give a bottom spacer of 800px.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.coordinator_layout)) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout() or
                    WindowInsetsCompat.Type.systemBars() or
                    WindowInsetsCompat.Type.ime())

            view.findViewById<View>(R.id.fake_top_bar).layoutParams =
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, insets.top)

            view.findViewById<View>(R.id.fake_bottom_bar).layoutParams =
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, insets.bottom)

            // Returning CONSUMED keeps the insets from being passed on to child views, so they are
            // not applied a second time.
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun attachBaseContext(base: Context) {
        originalContext = base
        BaseApp.getApplication().assembly.getInstance(ShareHelperProvider::class.java).setContext(base)
        // The share helper gets the unwrapped base context, while the activity itself runs on the
        // locale-wrapped one. Here localeManager is resolved lazily, before onCreate.
        super.attachBaseContext(localeManager.onAttach(base))
    }

    override fun bindView() {
        super.bindView()
        activityContainer = findViewById(R.id.activity_container)
        findViewById<DrawerLayout>(R.id.drawer).let {
            // The drawer controller is created here with the module manager. Later code guards
            // every use with ?. because it may still be null.
            drawerMenuController = DrawerMenuController(
                    it,
                    BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
            )
        }
    }

    override fun onPause() {
        super.onPause()
        elberexApplication.coreActivityHided()
        BaseApp.getApplication().assembly.getInstance(FullSyncService::class.java).apply {
            // The drawer controller listens to the sync service only while the activity is
            // resumed.
            drawerMenuController?.let { removeListener(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        elberexApplication.coreActivityShowed()
        BaseApp.getApplication().assembly.getInstance(FullSyncService::class.java).apply {
            // After subscribing, the controller is passed to refreshUpdateState, so it is not left
            // waiting for the next sync event to learn the current state.
            drawerMenuController?.let {
                addListener(it)
                refreshUpdateState(it)
            }
        }
        BaseApp.getApplication().assembly.getInstance(LocaleAnalytic::class.java)
                .sendInterfaceLocaleAppliedEvent(this, localeManager.getInterfaceLocale())
    }

    // While someone listens for volume changes, the volume keys are consumed here
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val keyCode = event.keyCode
        val action = event.action
        // Both the down and the up events of a volume key return true, so neither reaches the
        // system volume handling. Only ACTION_DOWN notifies. One press gives one notification, and
        // a held key gives one per repeated ACTION_DOWN.
        return if (volumeStateChangeManager.listeners.isNotEmpty()) {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    if (action == KeyEvent.ACTION_DOWN) {
                        volumeStateChangeManager.notify(VolumeChangeType.VOLUME_DOWN)
                    }
                    true
                }
                KeyEvent.KEYCODE_VOLUME_UP -> {
                    if (action == KeyEvent.ACTION_DOWN) {
                        volumeStateChangeManager.notify(VolumeChangeType.VOLUME_UP)
                    }
                    true
                }
                else -> super.dispatchKeyEvent(event)
            }
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    override fun onDestroy() {
        // Detaches the logo controller and leaves the event bus before the base teardown runs.
        logoController?.detachActivity()
        eventBus.removeListener(this)
        super.onDestroy()
    }

    override fun setCurrentModule(module: ScreenModule<*, *>?) {
        // Non-Elberex modules reset currentModule to null instead of keeping the previous one.
        currentModule = module as? ElberexModule<*, *>
        super.setCurrentModule(module)
    }

    /**
     * Written only by setCurrentModule. It is read when the router's navigation operators are
     * added, to hand the module its view container.
     */
    private var currentModule: ElberexModule<*, *>? = null

    private fun setupLogoController() {
        // The logo controller may be absent; then the show and hide calls below do nothing.
        // R.bool.logo_enabled picks between showing the company logo and hiding it.
        logoController = BaseApp.getApplication().assembly.getInstance(LogoController::class.java)?.apply {
            attachActivity(this@MainActivity)
        }
        if (resources.getBoolean(R.bool.logo_enabled)) {
            logoController?.showCompanyLogo()
        } else {
            logoController?.hideLogo()
        }
    }

    private fun lockOrientation() {
        requestedOrientation =
                if (resources.getBoolean(R.bool.logo_enabled)) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else ActivityInfo.SCREEN_ORIENTATION_USER
    }

    private fun setupExitModule() {
        val moduleView = findViewById<ViewGroup>(R.id.exit_module)

        // The exit entry shows the version taken from ExitModuleDescription. Tapping anywhere on
        // it opens the logout dialog.
        val entity = ExitModuleDescription(this)
        moduleView.findViewById<TextView>(R.id.version).text = entity.version

        moduleView.setOnClickListener {
            LogoutDialog.invoke(this@MainActivity)
        }
    }

    override fun onStart() {
        super.onStart()
        // The listeners are added on every start and removed in onStop, so they react to events
        // only while the activity is visible.
        eventListeners?.forEach { listener -> eventBus.addListener(listener) }
        // Each start fires ApplicationOpened, reports last activity and sends the push token
        // again.
        eventBus.fireEvent(CoreEvents.ApplicationOpened())
        sendLastActivity()
        sendFirebaseToken()
        elberexApplication.coreActivityShowed()
    }

    override fun onStop() {
        elberexApplication.coreActivityHided()
        with(BaseApp.getApplication().appEventBus) {
            eventListeners?.forEach { listener -> removeListener(listener) }
            // ApplicationClosed is fired after the listeners are removed, so none of those
            // listeners receives it.
            fireEvent(CoreEvents.ApplicationClosed())
        }
        super.onStop()
    }

    override fun initActionBar() {
        super.initActionBar()
        elberexApplication.assembly.getInstance(ToolbarController::class.java).setActionBar(supportActionBar)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        MenuUtils.customizeMenuItemsColor(menu, this)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun initActivityWithModule(module: Module) {
        // When the module router has nothing to show, the activity finishes and relaunches through
        // RestartIntent instead of initialising with the module.
        if ((application as BaseApplication).moduleManager.router.isEmpty()) {
            finish()
            startActivity(RestartIntent())
        } else {
            super.initActivityWithModule(module)
        }
    }

    override fun startModule(module: ScreenModule<*, *>) {
        // The screen on top receives its paused and hidden callbacks before the new module takes
        // over.
        if (currentModuleRouter != null && currentModuleRouter.currentScreen != null) {
            currentModuleRouter.callPausedOnCurrentScreen()
            currentModuleRouter.callHidedOnCurrentScreen()

        }
        super.startModule(module)
        // The drawer selection follows only the first started module. When startedModulesCount is
        // above 1, the highlighted item stays where it was.
        if (startedModulesCount == 1) {
            drawerMenuController?.setSelectedModuleId(module.id)
        }

    }

    override fun getDefaultModuleId(): Int {
        return MainModule.MODULE_ID
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_main
    }

    /**
     * This listener is shared by the router's post-navigation controller and the bus listener. It
     * opens the blocking screen only when the storage holds a message.
     */
    private val blockingMessageListener = object : BlockingMessageShowListener {
        override fun startBlockingMessageScreen() {
            if (blockingMessageDataStorage.hasBlockingMessage())
                startBlockingMessage()
        }
    }

    override fun addPostNavigationControllerToModuleRouter() {
        super.addPostNavigationControllerToModuleRouter()
        // The action bar controller is added before the blocking message controller.
        currentModuleRouter.addRouterPostNavigationController(ActionBarNavigationController(this))
        currentModuleRouter.addRouterPostNavigationController(BlockinMessageShowingController(blockingMessageListener))
    }

    override fun addNavigationOperatorsToModuleRouter() {
        super.addNavigationOperatorsToModuleRouter()
        currentModuleRouter.addRouterNavigationOperator(intercomAlertingController)
        // The loop body ends in break, so it runs at most once, on the last child. For example,
        // with three children the module gets the child at index 2. With no children,
        // currentModule keeps whatever container it had.
        for (i in container.childCount - 1 downTo 0) {
            currentModule?.setModuleViewContainer(container.getChildAt(i))
            break
        }
    }

    private fun sendFirebaseToken() {
        // Calls the imported invoke extension with a null argument.
        BaseApp.getApplication().assembly.getInstance(SendPushTokenUseCase::class.java).invoke(null)
    }

    /**
     * The activity's own bus subscription ignores every event; the listeners built in
     * setupEventListeners do the handling.
     */
    override fun onEvent(event: AppEvent) {}

    private fun setupEventListeners() {
        // Built once during onCreate. The drawer controller is included only if bindView has
        // already created it by then.
        eventListeners = mutableListOf<AppEventListener>().apply {
            add(
                    MaintenanceListener(this@MainActivity),
            )
            drawerMenuController?.let {
                add(it)
            }
            add(RestartListener(this@MainActivity))
            add(AccessDeniedListener(this@MainActivity))
            add(CompanyDisabledListener(this@MainActivity))
            add(BlockingMessageEventListener(blockingMessageListener))
            // The out-of-memory listener receives the content root view of the activity.
            add(OutOfMemoryListener(findViewById<View>(android.R.id.content)))
        }
    }

    private fun sendLastActivity() {
        activityService?.sendLastActive()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            handleIntent(intent)
        }
    }

    private fun showChangeCompanyDialog(uri: String) {
        if (changeCompanyDialog == null) {
            changeCompanyDialog = MaterialAlertDialogBuilder(this)
                    .setMessage(R.string.change_company)
                    .setPositiveButton(R.string.yes) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        // Confirming logs out with the tapped URL plus change_company=true. For
                        // example, /7/feed becomes /7/feed?change_company=true, assuming no query
                        // was there before.
                        eventBus.fireEventOnUiThread(CoreEvents.Logout(Url(uri).apply {
                            addQuery("change_company", true)
                        }.stringUrl))
                    }
                    .setNegativeButton(android.R.string.cancel) { dialogInterface, _ -> dialogInterface.dismiss() }
                    .setOnDismissListener { changeCompanyDialog = null }
                    .show()
        }
    }

    private fun handleIntent(intent: Intent) {
        val uri = intent.data ?: return
        var url = uri.toString()
        // A URL flagged with postConvert is rewritten by WebUrlConverter for the minimized-app
        // state. Removing the flag means that handling the same intent again routes the stored URL
        // without converting it a second time.
        if (intent.getBooleanExtra("postConvert", false)) {
            url = BaseApp.getApplication().assembly.getInstance(WebUrlConverter::class.java).convert(url, ApplicationState.MINIMIZED_APP).stringUrl
            intent.removeExtra("postConvert")
        }

        val currentCompanyId = BaseApp.getApplication().assembly.getInstance(CompanyIdProvider::class.java).get()
        // In a united build the first path segment carries the company id
        if (BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.java, IsUnitedBuild::class.java)) {
            // Only a numeric first segment counts as a company id. For example, with current
            // company 42, /42/feed routes normally, /-1/x opens a browser, and /abc/x or /9/x asks
            // to change company. The browser and the dialog get the URL as received, not the
            // converted one.
            val urlCompanyId = Url(url).pathSegments.getOrNull(0)?.toIntOrNull()
            if (urlCompanyId == -1) {
                openInBrowser(uri)
                return
            } else if (urlCompanyId == null || urlCompanyId != currentCompanyId) {
                showChangeCompanyDialog(uri.toString())
                return
            }
        }


        val moduleManager = BaseApp.getApplication().moduleManager
        (application as BaseApplication).containerActivityProvider.set(this)
        BaseApp.getApplication().assembly.getInstance(ToolbarController::class.java).setActionBar(supportActionBar)
        moduleManager.route(url)
    }

    private fun openInBrowser(uri: Uri) {
        // The selector intent opens the default browser app with the link as its data. If starting
        // it throws, for example because no browser is installed, the error is only printed and
        // the link is dropped.
        val selectorIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN,
                Intent.CATEGORY_APP_BROWSER)
        selectorIntent.data = uri

        try {
            startActivity(selectorIntent)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The activity's resources take the new configuration before the base class handles the
        // change.
        resources.configuration.setTo(newConfig)
        super.onConfigurationChanged(newConfig)
    }

    fun startBlockingMessage() {
        // A blocking message is not started while a ContentScreen is on top of the current router.
        if (currentModuleRouter.currentScreen !is ContentScreen)
            (currentModuleRouter as BaseRouter).startBlockingMessage()
    }
}
