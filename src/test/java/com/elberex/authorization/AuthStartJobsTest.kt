package com.elberex.authorization

import android.Manifest
import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.hardware.biometrics.BiometricManager
import android.net.NetworkCapabilities
import com.elberex.authorization.screens.biometric.BiometricScreen
import com.elberex.authorization.screens.biometric.BiometricViewModel
import com.elberex.authorization.screens.login.login_pass.LoginPassInteractor
import com.elberex.authorization.screens.login_help.LoginHelpViewModel
import com.elberex.authorization.screens.notification_permission.NotificationPermissionViewModel
import com.elberex.authorization.screens.splash.SplashViewModel
import com.elberex.authorization.screens.united_url_login.UnitedUrlViewModel
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.common.features.configuration.configuration_api.data.repository.DomainRepository
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.annotations.IsUnitedBuild
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.features.locale.LocaleFeature
import com.elberex.core.features.locale.dialog.SelectContentLocaleDialog
import com.elberex.core.providers.NotificationPermissionProvider
import com.elberex.core.services.CodeException
import com.elberex.core.services.LocaleModel
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.feather.Provides
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.common_utils.navigation.Navigation
import com.elberex.router.Router
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.testing.StandInApp
import com.elberex.testing.TestKeyStoreProvider
import com.elberex.testing.waitFor
import com.elberex.testing.waitUntil
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.AuthArea

/**
 * The start of the sign-in flow against the backend stand-in: the splash loading a signed-in user
 * after a settings error (B1), the switch to another company's link in the united build (B16), the
 * fingerprint offer (B12) and the saved portals of the united build (B2).
 * The view models are the ones the auth feature's container makes, on the features the app joins.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class AuthStartJobsTest {

    companion object {
        init {
            StandInApp.extraContainers += { AuthTestBindings(it) }
            TestKeyStoreProvider.install()
        }
    }

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server

    @Before
    fun setUp() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        app.assembly.addDependencyContainer(AuthTestBindings(app))
        app.assembly.addDependencyContainer(AuthAppBindings(app))
        app.assembly.addDependencyContainer(LocaleFeature)
    }

    /** The features the app makes on start (FeatureModules): auth and configuration. */
    private fun startAuthFeature() {
        AuthFeatureHolder.get(AuthTestBindings.dependencies)
        AuthTestBindings.dependencies.getConfigurationRepository()
    }

    private fun navigationOf(viewModel: ElberexViewModel): List<Navigation> =
        mutableListOf<Navigation>().also { list ->
            GlobalScope.launch(Dispatchers.Main.immediate) { viewModel.navigation.collect { list += it } }
        }

    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    /** An activity and the notification permission provider the shell's ActivityDependencies give for it. */
    private fun activityWithNotificationPermission() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        app.assembly.addDependencyContainer(object : DependencyContainer {
            @Provides
            fun permission(): NotificationPermissionProvider = NotificationPermissionProvider(activity, app.provide<KeyValueStore>())
        })
    }

    private fun signInAs(login: String, password: String) = runBlocking {
        val bean = app.provide<AuthRetrofitInteractorService>().loginPassword(login, password, 1)
        LoginPassInteractor().saveLoginBean(bean.success, "login")
    }

    @Test
    fun splashShowsASettingsErrorThenItsRetryLoadsTheSignedInUserIntoTheApp() {
        app.provide<AuthStorage>().apply { accessToken = "access-anna"; refreshToken = "refresh-anna" }
        startAuthFeature()
        // The company's newest build is the installed one (StandInApp's 12.7.0): no update offer.
        server.services.builds.forEach { it.addProperty("version", "12.7.0") }
        server.auth.settingsOutages = 1
        val splash = app.provide<SplashViewModel>()
        val navigation = navigationOf(splash)

        splash.load(null)
        val error = waitFor { splash.stateFlow.value as? SplashViewModel.Result.Error }
        assertEquals(AuthArea.SERVICE_UNAVAILABLE, (error.t as CodeException).code)

        // The error dialog's retry loads again; the content language is asked for once.
        splash.load(null)
        var answered = false
        waitFor(20) {
            (splash.dialog.value as? SelectContentLocaleDialog)?.takeIf { !answered }?.let { dialog ->
                answered = true
                dialog.field<(LocaleModel) -> Unit>("callback").invoke(dialog.field<List<LocaleModel>>("locales").first())
            }
            navigation.firstOrNull { it is AuthRouter.ToMainScreen }
        }
        assertTrue(splash.stateFlow.value is SplashViewModel.Result.Success)
        assertEquals(2, server.calls.count { it == "POST settings" })
        assertTrue(server.calls.containsAll(listOf("GET user/profile", "POST check-version")))
        // Anna's profile is stored for the company (by id: the test keystore has no key pair, so the
        // encrypted fields such as the login are kept empty, as the app does without keys).
        assertEquals(1, app.provide<UserStorage>().getUserTable().id)
    }

    @Test
    fun unitedBuildPortalTypedOnceIsKeptPickedAgainAndRemoved() {
        startAuthFeature()
        val viewModel = app.provide<UnitedUrlViewModel>()
        viewModel.onDomainInput("https://northwind.example.org/")
        assertEquals(listOf("type_login"), waitFor { viewModel.state.value as? UnitedUrlViewModel.State.Success }.authTypes)

        // The next time the portal is in the list of saved ones: picking it loads its settings again.
        viewModel.request()
        val saved = waitFor { viewModel.domainFlow.value.singleOrNull() }
        assertEquals(1, saved.id)
        viewModel.onDomainClick(saved)
        waitFor { viewModel.state.value as? UnitedUrlViewModel.State.Success }
        assertEquals(2, server.calls.count { it == "POST settings" })

        // Removing it asks first.
        viewModel.onRemoveDomainClick(saved)
        viewModel.dialog.value!!.field<(Boolean) -> Unit>("accept").invoke(true)
        waitUntil { runBlocking { app.provide<DomainRepository>().getList().isEmpty() } }
    }

    @Test
    fun unitedBuildLinkToAnotherCompanyIsConfirmedAndOpensThatCompanysSignIn() {
        app.assembly.addDependencyContainer(object : DependencyContainer {
            @Provides
            @Singleton
            @IsUnitedBuild
            fun united(): Boolean = true
        })
        startAuthFeature()
        app.provide<AuthStorage>().currentCompanyId = 1
        assertEquals(2, runBlocking { app.provide<DomainRepository>().add("https://contoso.example.org/") })
        val splash = app.provide<SplashViewModel>()
        val navigation = navigationOf(splash)

        splash.load("https://contoso.example.org/2/learning_programs/5")
        val dialog = waitFor { splash.dialog.value as? com.elberex.deeplink.dialog.ChangeCompanyDialog }
        dialog.field<(Boolean) -> Unit>("func").invoke(true)

        val login = waitFor { navigation.firstOrNull { it is AuthRouter.ToLogin } as? AuthRouter.ToLogin }
        assertEquals(listOf("type_login"), login.types)
        assertFalse(login.canGoBackToPortal)
        assertEquals(2, app.provide<ConfigurationManager>().configuration.companyId)
    }

    @Test
    fun fingerprintSignInIsOfferedAfterAPasswordSignInUntilTheUserAnswers() {
        startAuthFeature()
        runBlocking { app.provide<ConfigurationManager>().updateConfiguration(1) }
        // A device with a (strong) fingerprint sensor: it serves the app's weak-biometric request.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).apply {
            setCanAuthenticate(true)
            setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        }
        // Notifications are allowed: no permission step after the offer.
        activityWithNotificationPermission()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        signInAs("anna", "secret1")
        var mainScreens = 0
        val router = object : AuthRouter(Router()) {
            override fun startMainScreen() {
                mainScreens++
            }
        }
        router.startAfterLoginScreen()
        assertTrue("the offer was not made on a device with a fingerprint", router.currentScreen is BiometricScreen)

        app.provide<BiometricViewModel>().setUsages(true)
        waitUntil { app.provide<UserStorage>().userAccount.useBiometricAuth == true }
        router.startAfterLoginScreen()
        assertEquals(1, mainScreens)
    }
}
