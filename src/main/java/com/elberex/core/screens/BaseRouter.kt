/*
 * Turns navigation requests into screen transitions and Android intents on top of a wrapped
 * router. On construction it registers four Android screen lifecycle operators, and it reports
 * analytics start and stop events around every setRoot and forward. handleArguments either
 * restores a saved router state, or calls the start hook with a deeplink and then replays the
 * screen commands that subclasses queued through addScreenToBuffer. After the replay the root
 * entry of the stack is marked "home", which goBackToCommonHome returns to. navigate maps
 * Navigation objects, including the LegacyNavigation classes declared here, to forward, replace
 * and back calls, or to external activities.
 */
package com.elberex.core.screens

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.app.ShareCompat
import com.elberex.common_utils.navigation.LegacyNavigation
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.app.OpenLinkAction
import com.elberex.core.app.RestartIntent
import com.elberex.core.data.Certificate
import com.elberex.core.data.ComponentData
import com.elberex.core.experemental.navigation.ScreenNavigation
import com.elberex.core.module.accesscode.modules.screens.AccessCodeScreen
import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.ModuleParsedData
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.screens.blocking_message.BlockingMessageScreen
import com.elberex.core.screens.certificates.certificate.CertificateArguments
import com.elberex.core.screens.certificates.certificate.CertificateScreen
import com.elberex.core.screens.contact_support.SupportScreen
import com.elberex.core.screens.details_bottom_sheet.BottomSheetDetailsArguments
import com.elberex.core.screens.details_bottom_sheet.BottomSheetDetailsScreen
import com.elberex.core.screens.filter.FilterScreen
import com.elberex.core.screens.filter.FilterScreenArguments
import com.elberex.core.screens.pdf.PdfAndroidScreen
import com.elberex.core.screens.pdf.PdfArguments
import com.elberex.core.screens.share_screen.ShareAndroidScreen
import com.elberex.core.screens.share_screen.ShareArguments
import com.elberex.core.screens.support_chooser.MessagesModuleLauncher
import com.elberex.core.screens.tasks.task_details_info.TasksDetailsAboutScreen
import com.elberex.core.services.analytics.CoreAnalyticService
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.utils.DeeplinkProcessing
import com.elberex.core.utils.markdown.MarkdownDebugScreen
import com.elberex.core.view.adapters.tags.TagsArguments
import com.elberex.core.view.adapters.tags.TagsScreen
import com.elberex.modules.ModuleArguments
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.app.operators.AndroidScreenDestroyNavigationOperator
import com.elberex.screens.android.app.operators.AndroidScreenHidedNavigationOperator
import com.elberex.screens.android.app.operators.AndroidScreenPausedNavigationOperator
import com.elberex.screens.android.app.operators.AndroidScreenShowedNavigationOperator
import com.elberex.screens.android.module.ScreenRouterStateModuleArguments
import com.elberex.screens.routing.RouterWrapper
import com.elberex.update_api.UpdateFeatureApi
import java.io.Serializable

abstract class BaseRouter(router: Router<Screen<*, *, *, *, *>>) :
    RouterWrapper(router) {

    companion object {
        /**
         * Mark that executeCommandBuffer puts on the root stack entry and that goBackToCommonHome
         * passes to back.
         */
        const val COMMON_HOME_SCREEN = "home"

        /**
         * This and the other LegacyNavigation classes carry only data; navigate turns each one
         * into a screen or an intent.
         */
        class ToFullImageScreen(val image: Image) :
            LegacyNavigation()

        class ToPdfScreen(
            val name: String,
            val url: String,
            val allowSharing: Boolean,
            val onOpen: () -> Unit
        ) : LegacyNavigation()

        class ToRestartActivity(val url: String?) :
            LegacyNavigation()

        class ToShareLink(val url: String) :
            LegacyNavigation()

        class ToSupportScreen :
            LegacyNavigation()

        /**
         * Returns a ScreenNavigation.Forward that navigate passes straight to forward.
         */
        fun navigateToCertificateScreen(entityType: String, id: Int) =
            ScreenNavigation.Forward(
                CertificateScreen::class.java,
                CertificateArguments(entityType, id)
            )

        fun navigateToTaskDetailsAboutScreen(image: Image?, description: String) =
            ScreenNavigation.Forward(
                TasksDetailsAboutScreen::class.java,
                TasksDetailsAboutScreen.Arguments(image, description)
            )

        fun navigateToFullImageScreen(image: Image) =
            ScreenNavigation.Forward(FullImageScreen::class.java, FullScreenImageArguments(image))

        fun toFullImageScreen(image: Image) =
            ToFullImageScreen(image)

        /**
         * The path argument is stored as the url field of ToPdfScreen. Without explicit values,
         * sharing is off and onOpen does nothing.
         */
        fun toPdfScreen(
            name: String,
            path: String,
            allowSharing: Boolean = false,
            onOpen: () -> Unit = {}
        ) =
            ToPdfScreen(name, path, allowSharing, onOpen)

        fun toShareLink(url: String) =
            ToShareLink(url)

        fun restartActivity(url: String?) =
            ToRestartActivity(url)

        fun toSupportScreen() =
            ToSupportScreen()

        fun toFilterScreen(
            filterController: FilterController<*>,
            filterTitle: String? = null
        ) = ToFilterScreen(filterController, filterTitle)

        fun toDeviceStorage() = ToDeviceStorage()

        fun toUpdateScreen() = ToUpdateScreen()
    }

    /**
     * Declared on the class, not in the companion, but built by the companion factories
     * toDeviceStorage, toFilterScreen and toUpdateScreen.
     */
    class ToDeviceStorage : LegacyNavigation()

    class ToFilterScreen(
        val filterController: FilterController<*>,
        val filterTitle: String?
    ) : LegacyNavigation()

    class ToUpdateScreen : LegacyNavigation()

    private val routeMap = linkedMapOf<Navigation, (BaseRouter) -> Unit>()
    /**
     * Screen commands deferred while start runs. They are executed in insertion order by
     * executeCommandBuffer and then cleared.
     */
    private val commandBuffer = mutableListOf<() -> Unit>()
    /**
     * Resolved eagerly when the router is built, unlike the lazily resolved analytics service and
     * configuration below.
     */
    private val deeplinkProcessing =
        BaseApp.application.assembly.getInstance<DeeplinkProcessing>()
    private val analyticService by lazy {
        BaseApp.application.assembly.getInstance<CoreAnalyticService>()
    }

    protected val config by lazy {
        BaseApp.application.assembly.getInstance<ConfigurationManager>()
    }

    /**
     * Operators are attached to the wrapped router, so they apply to every navigation it performs.
     */
    init {
        router.addOperator(AndroidScreenDestroyNavigationOperator())
        router.addOperator(AndroidScreenHidedNavigationOperator())
        router.addOperator(AndroidScreenPausedNavigationOperator())
        router.addOperator(AndroidScreenShowedNavigationOperator())
    }

    override fun setRoot(
        screenClass: Class<out Screen<*, *, *, *, *>>?,
        arguments: ScreenArguments?
    ) {
        // The start event is sent before super and the stop event after it, so the pair brackets
        // the screen creation. A null class sends neither event but still reaches super.
        screenClass?.name?.let { analyticService.startCreateScreenEvent(it) }
        super.setRoot(screenClass, arguments)
        screenClass?.name?.let { analyticService.stopCreateScreenEvent(it) }
    }

    override fun forward(
        screenClass: Class<out Screen<*, *, *, *, *>>?,
        arguments: ScreenArguments?
    ) {
        // Same analytics bracketing as setRoot.
        screenClass?.name?.let { analyticService.startCreateScreenEvent(it) }
        super.forward(screenClass, arguments)
        screenClass?.name?.let { analyticService.stopCreateScreenEvent(it) }
    }

    override fun handleArguments(arguments: ModuleArguments?) {
        // Deeplink processing is opened here and closed at the end on both branches.
        deeplinkProcessing.runDeeplinkProcessing()
        when (arguments) {
            is ScreenRouterStateModuleArguments -> {
                // A restored state skips the start hook and the command buffer entirely.
                fromState(arguments.state)
            }
            else -> {
                val deeplink = (arguments as? ModuleParsedData)?.deeplink
                var isSkipHomeScreen = false
                val url = if (deeplink != null) {
                    // The isSkipHomeScreen query is read only for ModuleParsedData deeplinks.
                    // toBoolean gives true only for "true", ignoring case, so "1" or a missing
                    // query leaves it false. For a MainModuleArguments url the flag always stays
                    // false.
                    isSkipHomeScreen =
                        deeplink.getQueryOrNull("isSkipHomeScreen")?.toBoolean()
                            ?: false
                    deeplink
                } else {
                    (arguments as? MainModuleArguments)?.url?.let { Deeplink(it) }
                }
                // start queues commands and executeCommandBuffer then runs them. Swapping these
                // two calls would replay an empty buffer.
                start(url)
                executeCommandBuffer(isSkipHomeScreen)
            }
        }
        deeplinkProcessing.finishDeeplinkProcessing()
    }

    /**
     * Hook for subclasses. The default does nothing, so the buffer stays empty.
     */
    open fun start(deeplink: Deeplink?) {}

    protected fun executeCommandBuffer(isSkipScreens: Boolean) {
        // When skipping, only the last buffered screen is opened
        if (isSkipScreens) {
            // With a buffer of A, B, C, skipping runs only C, while the normal path runs A, then
            // B, then C. An empty buffer runs nothing, but the root is still marked.
            commandBuffer.lastOrNull()?.invoke()
        } else {
            commandBuffer.forEach {
                it.invoke()
            }
        }
        addMarkToFirstScreen(COMMON_HOME_SCREEN)
        commandBuffer.clear()
    }

    protected fun addScreenToBuffer(callback: () -> Unit) {
        commandBuffer += callback
    }

    /**
     * Pops back to the entry marked "home" by executeCommandBuffer.
     */
    open fun goBackToCommonHome() {
        back(COMMON_HOME_SCREEN)
    }

    fun startContactsScreen() {
        forward<SupportScreen>()
    }

    fun startUpdateScreen() {
        navigate(
            BaseApp.application.assembly.getInstance<UpdateFeatureApi>().updateScreenNavigation
        )
    }

    /**
     * Always uses the messages launcher, with no configuration check, unlike the ToSupportScreen
     * branch of navigate.
     */
    fun startSupportScreen() {
        BaseApp.application.assembly.getInstance<MessagesModuleLauncher>().startSupport()
    }

    fun startSupportContactsScreen() {
        forward<SupportScreen>()
    }

    /**
     * Opens the access code screen only when the router has entries and the access code screen is
     * not already on top, so repeated calls do not stack copies.
     */
    fun startAccessNeededScreen(arguments: ScreenArguments?) {
        val lastScreen = getCurrentScreen()
        when {
            router.isEmpty -> {
                return
            }
            lastScreen is AccessCodeScreen -> {
                return
            }
            else -> {
                forward<AccessCodeScreen>(arguments)
            }
        }
    }

    /**
     * Null when the router has no current item or that item has no view.
     */
    protected fun getActivity(): Activity? = router.getCurrentItem()?.view?.getActivity()

    fun makeCall(phoneNumber: String?) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
        // The dial intent is shown through a chooser. Nothing happens when no activity is
        // available.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        getActivity()?.startActivity(Intent.createChooser(intent, null))
    }

    fun openLink(url: String?) {
        // A null url is ignored.
        url?.let {
            BaseApp.application.assembly.getInstance<OpenLinkAction>().open(url)
        }
    }

    fun shareLink(link: String) {
        // Returns silently when there is no activity. Otherwise the link is shared as plain text
        // through a chooser.
        val act = getActivity() ?: return
        ShareCompat.IntentBuilder(act)
            .setType("text/plain")
            .setText(link)
            .startChooser()
    }

    fun restartActivity(url: String? = null) {
        // Replacing the activity's intent with an ACTION_VIEW for the url lets the recreated
        // activity read it as its launch intent.
        url?.let { getActivity()?.intent = Intent(Intent.ACTION_VIEW, Uri.parse(it)) }
        getActivity()?.recreate()
    }

    fun restartApplication(url: String? = null) {
        // System.exit runs even when no activity was found, in which case the process ends without
        // the restart intent being started.
        getActivity()?.startActivity(RestartIntent(url))
        System.exit(0)
    }

    fun startBlockingMessage() {
        forward(BlockingMessageScreen::class.java)
    }

    fun startCertificateScreen(cert: Certificate, isTablet: Boolean) {
        // The certificate's id supplies the entity type and entity id.
        forward(
            CertificateScreen::class.java,
            CertificateArguments(cert.id.entityType, cert.id.entityId)
        )
    }

    fun startShareScreen(title: String?, url: String?) {
        // A null url opens nothing.
        url?.let {
            forward(
                ShareAndroidScreen::class.java,
                ShareArguments(title, url)
            )
        }
    }

    fun startBottomSheetDescription(title: String, description: String) {
        forward(
            BottomSheetDetailsScreen::class.java,
            BottomSheetDetailsArguments(title, description)
        )
    }

    fun showSecurityScreen() {
        // Opens the system security settings in the current activity.
        val intent = Intent()
        intent.action = Settings.ACTION_SECURITY_SETTINGS
        getActivity()?.startActivity(intent)
    }

    fun startMarkdownDebugScreen() {
        forward(MarkdownDebugScreen::class.java)
    }

    fun startTagsScreen(
        title: String?,
        it: List<ComponentData>,
        isSelectableTags: Boolean = true,
        listener: (ComponentData) -> Unit
    ) {
        // The listener travels inside TagsArguments, so the tags screen calls back with each
        // selected ComponentData.
        forward(
            TagsScreen::class.java,
            TagsArguments(title, it, isSelectableTags, listener)
        )
    }

    fun startFullImageScreen(it: Image) {
        forward(FullImageScreen::class.java, FullScreenImageArguments(it))
    }

    fun startFilterScreen(
        filterController: FilterController<*>,
        filterTitle: String? = null
    ) {
        forward<FilterScreen>(
            FilterScreenArguments(
                filterController,
                filterTitle
            )
        )
    }

    // Marks the root entry of the stack unless it already has a mark
    fun addMarkToFirstScreen(mark: String) {
        // Walks the parent links from the current node up to the root. If there is no current
        // node, nothing is marked.
        var parent = router.currentItemNode
        while (parent?.parent != null) {
            parent = parent.parent
        }
        if (parent?.data?.mark == null) {
            parent?.data?.mark = mark
        }
    }

    /**
     * Identifies a stack entry by screen class and arguments for removeStack. It is Serializable,
     * so it can be passed where serialized values are needed.
     */
    class StackItem(
        val cls: Class<out Screen<*, *, *, *, *>>,
        val args: ScreenArguments? = null
    ) : Serializable

    fun removeStack(vararg stack: StackItem) {
        // Items are checked from last to first against the current top. For removeStack(A, B) with
        // B on top of A, B is popped first, then A. An item that does not match is skipped and the
        // loop goes on.
        stack.reversed().forEach { stackItem ->
            val current = getCurrentScreen()
            // Arguments are compared with ==, so they match only if their equals treats them as
            // equal.
            if (current?.javaClass == stackItem.cls && (current as? Screen<*, *, *, *, *>)?.presenter?.arguments == stackItem.args) {
                if (!router.applyCommand(
                        com.elberex.router.commands.Back(),
                        com.elberex.router.navigation.Navigation()
                    )
                ) {
                    // When the Back command is not applied, the whole router is cleared.
                    router.clear()
                }
            }
        }
    }

    open fun navigate(navigation: Navigation) {
        when (navigation) {
            is Navigation.Url -> {
                openLink(navigation.url)
            }
            is Navigation.Back -> {
                // A Back without a mark goes through the activity's back press. With a mark and
                // more than one entry it pops to that mark. Otherwise the back goes to the
                // module's router.
                if (navigation.mark == null) {
                    getActivity()?.onBackPressed()
                } else if (length > 1) {
                    back(navigation.mark)
                } else {
                    module.router.back()
                }
            }
            is ScreenNavigation.Forward -> {
                forward(navigation.clazz, navigation.args)
            }
            is ScreenNavigation.Replace -> {
                replace(navigation.clazz, navigation.args)
            }
            is ToFullImageScreen -> {
                forward(FullImageScreen::class.java, FullScreenImageArguments(navigation.image))
            }
            is ToPdfScreen -> {
                forward(
                    PdfAndroidScreen::class.java,
                    PdfArguments(
                        navigation.name,
                        navigation.url,
                        navigation.allowSharing,
                        navigation.onOpen
                    )
                )
            }
            is ToRestartActivity -> {
                restartActivity(navigation.url)
            }
            is ToShareLink -> {
                shareLink(navigation.url)
            }
            is ToSupportScreen -> {
                // If no configuration exists for the "messages" support module, or it is
                // unavailable, the built-in SupportScreen opens instead.
                if (BaseApp.application.assembly.getInstance<ConfigurationManager>()
                        .getSupportModuleConfiguration("messages")?.isAvailable == true
                ) {
                    BaseApp.application.assembly.getInstance<MessagesModuleLauncher>()
                        .startSupport()
                } else {
                    forward<SupportScreen>()
                }
            }
            is ToFilterScreen -> {
                forward<FilterScreen>(
                    FilterScreenArguments(
                        navigation.filterController,
                        navigation.filterTitle
                    )
                )
            }
            is ToDeviceStorage -> {
                getActivity()?.let {
                    // Internal storage settings are started for a result with request code 0 and
                    // no options.
                    ActivityCompat.startActivityForResult(
                        it,
                        Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS),
                        0,
                        null
                    )
                }
            }
            is ToUpdateScreen -> {
                // Recurses with the update feature's own navigation, just as startUpdateScreen
                // does.
                navigate(
                    BaseApp.application.assembly.getInstance<UpdateFeatureApi>().updateScreenNavigation
                )
            }
        }
    }
}
