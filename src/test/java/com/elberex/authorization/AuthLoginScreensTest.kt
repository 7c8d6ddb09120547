package com.elberex.authorization

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.elberex.authorization.screens.auth2_screen.OAuth2Arguments
import com.elberex.authorization.screens.auth2_screen.OAuth2ResultArguments
import com.elberex.authorization.screens.biometric.BiometricScreen
import com.elberex.authorization.screens.license.LicenseAndroidScreen
import com.elberex.authorization.screens.lock.LoginLockArguments
import com.elberex.authorization.screens.lock.LoginLockScreen
import com.elberex.authorization.screens.login.CommonLoginPresenter
import com.elberex.authorization.screens.login.login_pass.LoginPassPresenter
import com.elberex.authorization.screens.login.login_pass.LoginPassScreen
import com.elberex.authorization.screens.login.login_sms.phone_screen.PhoneLoginPresenter
import com.elberex.authorization.screens.login.login_sms.phone_screen.PhoneLoginScreen
import com.elberex.authorization.screens.login.login_sms.sms_screen.SmsLoginPresenter
import com.elberex.authorization.screens.login.login_sms.sms_screen.SmsLoginScreen
import com.elberex.authorization.screens.login.multiple_login.MultipleLoginScreen
import com.elberex.authorization.screens.registration_screen.RegistrationPresenter
import com.elberex.authorization.screens.registration_screen.RegistrationScreen
import com.elberex.authorization.services.UserVerificationStorage
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.authorization.screens.login.login_pass.LoginPassInteractor
import com.elberex.core.annotations.ActivityContext
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.LoginPasswordComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.UserInputComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.user.UserAccount
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.di.annotations.IsUnitedBuild
import com.elberex.core.providers.NotificationPermissionProvider
import com.elberex.core.providers.StringProvider
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.features.locale.LocaleFeature
import com.elberex.core.services.LocaleRepository
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.feather.Provides
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.android.screen.list.AndroidListView
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.testing.StandInApp
import com.elberex.testing.TestKeyStoreProvider
import com.elberex.testing.waitFor
import com.elberex.testing.waitUntil
import com.google.gson.JsonParser
import java.net.URLEncoder
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The sign-in screens as the auth router opens them, each shown in an activity: corporate sign-in (B6), the data drop when another user signs in (B17), the
 * interface language from the login screen (B15) and the warning before signing in to another
 * company of the united build (B16).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class AuthLoginScreensTest {

    companion object {
        init {
            StandInApp.extraContainers += { AuthTestBindings(it) }
            TestKeyStoreProvider.install()
        }
    }

    /** The activity the sign-in screens are shown in. */
    class HostActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(com.elberex.R.style.Theme_Elberex)
            super.onCreate(savedInstanceState)
        }
    }

    /** The auth module's router; the shell's one opens MainActivity for the main screen. */
    class TestAuthRouter : AuthRouter(Router()) {
        var mainScreens = 0
        override fun startMainScreen() {
            mainScreens++
        }
    }

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server
    private val router = TestAuthRouter()
    private lateinit var activity: HostActivity

    @Before
    fun setUp() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // Notifications are allowed: the permission step after the sign-in is not these tests' subject.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        app.assembly.addDependencyContainer(AuthTestBindings(app))
        app.assembly.addDependencyContainer(AuthAppBindings(app))
        app.assembly.addDependencyContainer(LocaleFeature)
        AuthFeatureHolder.get(AuthTestBindings.dependencies)
        AuthTestBindings.dependencies.getConfigurationRepository()
        activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        app.assembly.addDependencyContainer(ActivityBindings(activity))
    }

    /** What the shell's ActivityDependencies give the screens of an activity. */
    class ActivityBindings(private val activity: Activity) : DependencyContainer {
        @Provides
        fun provideStrings(): StringProvider = StringProvider(activity)

        @Provides
        @ActivityContext
        fun provideActivityContext(): Context = activity

        @Provides
        @Singleton
        @IsTablet
        fun provideIsTablet(): Boolean = false

        @Provides
        @Singleton
        fun provideNotificationPermission(): NotificationPermissionProvider =
            NotificationPermissionProvider(activity, BaseApp.application.assembly.getInstance(KeyValueStore::class.java))
    }

    /** The company offers sign-in by login, by SMS and through its corporate page (profile 7). */
    private fun companyWithThreeMethods() = runBlocking {
        server.core.companies.getValue(1).getAsJsonObject("settings").getAsJsonArray("auth_types").apply {
            add(JsonParser.parseString("""{"type": "sms", "name": "By SMS"}"""))
            add(JsonParser.parseString("""{"type": "integration", "name": "Corporate account",
                "services": [{"type": "oauth2", "button_label": "Sign in with SSO", "params": {"id": 7}}]}"""))
        }
        app.provide<ConfigurationManager>().updateConfiguration(1)
    }

    private fun signInAs(login: String, password: String) = runBlocking {
        val bean = app.provide<AuthRetrofitInteractorService>().loginPassword(login, password, 1)
        LoginPassInteractor().saveLoginBean(bean.success, "login")
    }

    /** The login screen the splash opens for these types, built into the activity and shown. */
    private fun openLogin(vararg types: String): Screen<*, *, *, *, *> {
        router.navigate(AuthRouter.toLoginScreen(types.toList()))
        return showCurrent()
    }

    /** The router's current screen, built into the activity and shown. */
    private fun showCurrent(): Screen<*, *, *, *, *> {
        val screen = router.currentScreen
        val container = FrameLayout(activity)
        activity.setContentView(container)
        // Built into the container as the activity's container manager does (its notes need a parent).
        screen.view.initAndroidView(container, null, activity)
        container.addView(screen.view.root)
        screen.created()
        screen.showed()
        return screen
    }

    private fun rowsOf(screen: Screen<*, *, *, *, *>): List<ComponentData> {
        @Suppress("UNCHECKED_CAST")
        val adapter = (screen.view as AndroidListView<*, ComponentAdapter>).adapter
        return waitFor { adapter.items.takeIf { it.isNotEmpty() }?.toList() }
    }

    /** Waits for [condition]; on time out, says what the app asked the server and where the router is. */
    private fun awaitFlow(condition: () -> Boolean) = try {
        waitUntil(condition = condition)
    } catch (e: AssertionError) {
        throw AssertionError("calls: ${server.calls.takeLast(6)}, screen: ${router.currentScreen?.javaClass?.simpleName}, main: ${router.mainScreens}", e)
    }

    private fun typeOf(row: ComponentData) = row[TypeStringComponent::class.java]?.type

    private fun clickLogin(presenter: CommonLoginPresenter, login: String, password: String) {
        presenter.onComponentClick(
            ComponentData { +LoginPasswordComponent(login, password, false, false, emptyList()) },
            LoginPassPresenter.ARG_LOGIN_CLICK
        )
    }

    @Test
    fun corporateSignInOpensTheServicesPageAndSignsInWithTheCodeItRedirectsWith() {
        companyWithThreeMethods()
        val screen = openLogin("type_login", "type_sms", "type_integration")
        val presenter = screen.presenter as CommonLoginPresenter
        presenter.onComponentClick(rowsOf(screen).first { typeOf(it) == "integration" }, null)

        val page = waitFor { router.currentScreen?.arguments as? OAuth2Arguments }
        val redirect = page.redirectUri + "/0/auth"
        assertEquals("https://sso.example.org/authorize?redirect_uri=" + URLEncoder.encode(redirect, "UTF-8") + "&state=7", page.authUri)

        // The page redirects back with its code: the result goes to the sign-in screen, which signs in.
        router.goBackAndStartLogin(OAuth2ResultArguments(mapOf("code" to "sso-anna", "state" to "7")))
        awaitFlow { router.mainScreens == 1 }
        assertEquals(1, server.sessions.user(app.provide<AuthStorage>().accessToken))
        assertEquals("POST auth/oauth2", server.calls.last { it.startsWith("POST auth") })
    }

    @Test
    fun anotherUserSigningInDropsThePreviousUsersDataOnlyOnce() {
        signInAs("anna", "secret1")
        val events = mutableListOf<AppEvent>()
        app.appEventBus.addListener(AppEventListener { events += it })
        val screen = openLogin("type_login")
        val presenter = screen.presenter as CommonLoginPresenter

        clickLogin(presenter, "carl", "secret3")
        awaitFlow { router.currentScreen is LicenseAndroidScreen }
        assertEquals(1, events.count { it is CoreEvents.DataDrop })

        // The same user again: the data stays.
        val screens = router.length
        clickLogin(presenter, "carl", "secret3")
        awaitFlow { router.length > screens }
        ShadowLooper.idleMainLooper()
        assertEquals(1, events.count { it is CoreEvents.DataDrop })
    }

    @Test
    fun interfaceLanguageChosenOnTheLoginScreenIsAppliedToInterfaceAndContent() = keepingDefaultLocale {
        runBlocking { app.provide<ConfigurationManager>().updateConfiguration(1) }
        val screen = openLogin("type_login")
        (screen.presenter as CommonLoginPresenter).onSelectLanguageClick()

        val dialog = ShadowDialog.getLatestDialog()
        ShadowLooper.idleMainLooper()
        val list = dialog.findViewById<RecyclerView>(com.elberex.core.R.id.dialog_list)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        dialog.findViewById<android.view.View>(com.elberex.core.R.id.dialog_confirm).performClick()

        // Both languages are set, the app's resources take the new one and the activity restarts.
        val locales = app.provide<LocaleRepository>()
        waitUntil { activity.isDestroyed }
        assertEquals("ru", locales.interfaceLocale?.id)
        assertEquals("ru", locales.contentLocale?.id)
        assertEquals("ru", app.resources.configuration.locales[0].language)
    }

    /** Runs [block] and puts back the JVM's default locale, which applying a language changes. */
    private fun keepingDefaultLocale(block: () -> Unit) {
        val default = java.util.Locale.getDefault()
        try {
            block()
        } finally {
            java.util.Locale.setDefault(default)
        }
    }

    @Test
    fun unitedBuildWarnsBeforeSigningInToAnotherCompanyAndSignsInOnConfirm() {
        app.assembly.addDependencyContainer(object : DependencyContainer {
            @Provides
            @Singleton
            @IsUnitedBuild
            fun united(): Boolean = true
        })
        // The user was signed in to contoso (company 2) before; now the portal is northwind (company 1).
        runBlocking { app.provide<ConfigurationManager>().apply { updateConfiguration(2); updateConfiguration(1) } }
        app.provide<AuthStorage>().oldCompanyId = 2
        val screen = openLogin("type_login")

        clickLogin(screen.presenter as CommonLoginPresenter, "anna", "secret1")
        var warning: androidx.appcompat.app.AlertDialog? = null
        awaitFlow { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.also { warning = it } != null }
        assertEquals(
            "Signing in to northwind.example.org will delete the data of contoso.example.org. Continue?",
            warning!!.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString()
        )
        assertEquals(null, app.provide<AuthStorage>().accessToken?.takeIf { it.isNotEmpty() })
        warning!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Signed in: the first step after it on a device with a fingerprint is the offer to use it.
        awaitFlow { router.currentScreen is BiometricScreen }
        assertEquals(1, app.provide<AuthStorage>().oldCompanyId)
    }
}
