package com.elberex.core.viewers

import com.elberex.auth_api.usecase.HasUpdateUseCase
import com.elberex.auth_api.usecase.LogoutUseCase
import com.elberex.authorization.AuthTestBindings
import com.elberex.authorization.screens.splash.SplashViewModel
import com.elberex.authorization.usecase.GetContentUseCase
import com.elberex.authorization.usecase.IsAuthorizedUseCase
import com.elberex.authorization.usecase.IsDataDroppedUseCase
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.data.beans.Download
import com.elberex.core.dialogs.RemoveAllContentDialog
import com.elberex.core.features.locale.LocaleFeature
import com.elberex.core.features.locale.dialog.SelectContentLocaleDialog
import com.elberex.core.features.locale.usecase.GetContentLocaleUseCase
import com.elberex.core.features.locale.usecase.SetContentLocaleUseCase
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.DownloadManager
import com.elberex.core.services.LocaleAnalytic
import com.elberex.core.services.LocaleModel
import com.elberex.core.services.LocaleRepository
import com.elberex.core.services.analytics.AuthAnalyticService
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.usecase.DeleteUpdateApkUseCase
import com.elberex.core.usecase.GetDownloadsUseCase
import com.elberex.core.usecase.RemoveDownloadsUseCase
import com.elberex.deeplink_api.data.CompanyIdInfoModel
import com.elberex.deeplink_api.dialog.ChangeCompanyDialog
import com.elberex.deeplink_api.usecase.GetCompanyIdUseCase
import com.elberex.downloadable.Downloadable
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.profile.ProfileAnalyticService
import com.elberex.profile.screens.profile_settings.locale.ChangeContentLocaleViewModel
import com.elberex.testing.StandInApp
import com.elberex.testing.signInAsAnna
import com.elberex.user_api.data.UserRepository
import com.elberex.user_api.data.model.UserModel
import com.ixvator.support.chat_api.SupportChat
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import com.elberex.testing.waitFor
import com.elberex.testing.waitUntil

/**
 * The content language (W2: chosen in the settings, downloads removed after confirming) and the
 * languages checked on start (W3: the splash), over the company's language settings from the
 * stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class ViewersLocaleTest {

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server
    private val repository get() = app.provide<LocaleRepository>()

    class Material(override val id: Int, override val size: Long) : Downloadable, Serializable {
        override val type: String get() = "info_material"
        override val url: String? get() = null
        override val innerContent: List<Downloadable> get() = emptyList()
        override fun neededForSizeCalculation(): Boolean = true
    }

    @Before
    fun setUp() = runBlocking {
        app.assembly.addDependencyContainer(ViewersTestBindings(app))
        app.assembly.addDependencyContainer(LocaleFeature)
        signInAsAnna(app)
        app.provide<ConfigurationManager>().updateConfiguration(1)
    }

    private fun locale(id: String) = repository.contentLocales.single { it.id == id }

    private fun downloaded(id: Int, size: Long) = app.provide<DownloadManager>().record(Download().apply {
        entityId = id
        entityType = "info_material"
        name = "Material $id"
        status = "download"
        downloadable = Material(id, size)
    })

    private fun downloads() = runBlocking { app.provide<GetDownloadsUseCase>().execute(Unit) }

    private fun contentLocaleViewModel() = ChangeContentLocaleViewModel(
        repository,
        app.provide<GetDownloadsUseCase>(),
        app.provide<RemoveDownloadsUseCase>(),
        GetContentUseCase(AuthTestBindings.dependencies.getConfigurationRepository(), app.provide<SupportServicesStore>()),
        ProfileAnalyticService()
    )

    private fun navigationOf(viewModel: com.elberex.core.experemental.screens.viewmodel.ElberexViewModel): List<Navigation> =
        mutableListOf<Navigation>().also { list ->
            GlobalScope.launch(Dispatchers.Main.immediate) { viewModel.navigation.collect { list += it } }
        }

    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    @Test
    fun newContentLanguageIsStoredAfterTheDownloadsAreRemovedAndTheContentReloads() {
        repository.setContentLocale(locale("en"))
        downloaded(31, 150_000)
        downloaded(32, 50_000)
        val viewModel = contentLocaleViewModel()
        val navigation = navigationOf(viewModel)

        viewModel.onSelectLocale(locale("ru"))
        val dialog = waitFor { viewModel.dialog.value as? RemoveAllContentDialog }
        assertEquals(200_000L, dialog.field<Long>("sizeBytes"))
        dialog.field<(Boolean) -> Unit>("confirm").invoke(true)

        waitUntil { navigation.isNotEmpty() }
        assertTrue(navigation.first() is BaseRouter.Companion.ToRestartActivity)
        assertEquals("ru", repository.contentLanguage.id)
        assertEquals(emptyList<Download>(), downloads())
        assertTrue(server.calls.contains("GET modules"))
    }

    @Test
    fun declinedRemovalOrTheActiveLanguageLeaveContentAsItWas() {
        repository.setContentLocale(locale("en"))
        downloaded(31, 150_000)
        val viewModel = contentLocaleViewModel()
        val navigation = navigationOf(viewModel)

        // the active language: no question, nothing changes, the list is shown again
        viewModel.onSelectLocale(locale("en"))
        waitUntil { viewModel.localesFlow.value.isNotEmpty() }
        assertNull(viewModel.dialog.value)

        viewModel.onSelectLocale(locale("ru"))
        val dialog = waitFor { viewModel.dialog.value as? RemoveAllContentDialog }
        dialog.field<(Boolean) -> Unit>("confirm").invoke(false)
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }

        assertEquals("en", repository.contentLanguage.id)
        assertEquals(listOf(31), downloads().map { it.entityId })
        assertTrue(navigation.isEmpty())
        assertEquals(listOf("en", "ru"), viewModel.localesFlow.value.map { it.id })
    }

    /** The splash with the app's own configuration, locale and sign-in state; the rest of the start is outside W3. */
    private fun splash(): SplashViewModel {
        val store = app.provide<KeyValueStore>()
        val chat = object : SupportChat {
            override suspend fun initialize(settings: SupportChat.Settings?) {}
            override suspend fun setUser(user: SupportChat.User?) {}
            override suspend fun dispose() {}
            override fun setNotificationToken(token: String) {}
            override fun handleNotificationMessage(data: Map<String, String>) = false
            override fun setShowNotifications(visible: Boolean) {}
            override val unreadCountFlow: Flow<Int> = emptyFlow()
            override suspend fun openChat() {}
            override val isAvailableFlow: Flow<Boolean> = emptyFlow()
        }
        val users = object : UserRepository {
            override suspend fun loginByPass(companyId: Int, login: String, password: String): UserModel = error("not on the splash")
            override suspend fun loginBySms(companyId: Int, phone: String, code: String): UserModel = error("not on the splash")
            override suspend fun loginByOauth(companyId: Int, args: Map<String, Any>): UserModel = error("not on the splash")
            override suspend fun register(companyId: Int, login: String): UserModel = error("not on the splash")
            override suspend fun getUser(): UserModel = error("outside W3")
            override suspend fun fetch(withGroups: Boolean) = error("outside W3")
        }
        val configuration = AuthTestBindings.dependencies.getConfigurationRepository()
        return SplashViewModel(
            object : ChangeCompanyDialog {
                override fun invoke(listener: (Boolean) -> Unit) = error("one company")
            },
            object : GetCompanyIdUseCase() {
                override suspend fun execute(args: String?) = CompanyIdInfoModel(1, false)
            },
            IsAuthorizedUseCase(app.provide()),
            object : HasUpdateUseCase() {
                override suspend fun execute(args: Unit) = false
            },
            configuration,
            GetContentUseCase(configuration, app.provide<SupportServicesStore>()),
            object : LogoutUseCase() {
                override suspend fun execute(args: Unit) {}
            },
            app.provide<GetContentLocaleUseCase>(),
            app.provide<SetContentLocaleUseCase>(),
            DeleteUpdateApkUseCase(null),
            AuthAnalyticService(),
            LocaleAnalytic(),
            IsDataDroppedUseCase(store),
            repository,
            users,
            chat
        )
    }

    @Test
    fun onStartAWithdrawnInterfaceLanguageFallsBackAndAMissingContentLanguageIsAsked() {
        app.provide<KeyValueStore>().setString("interface_locale_id", "de")
        val viewModel = splash()
        val navigation = navigationOf(viewModel)

        viewModel.load(null)
        val dialog = waitFor { viewModel.dialog.value as? SelectContentLocaleDialog }

        assertTrue(navigation.first() is BaseRouter.Companion.ToRestartActivity)
        assertEquals("en", repository.interfaceLanguage.id)
        val offered = dialog.field<List<LocaleModel>>("locales")
        assertEquals(listOf("en", "ru"), offered.map { it.id })
        dialog.field<(LocaleModel) -> Unit>("callback").invoke(offered.single { it.id == "ru" })
        waitUntil { repository.contentLocale?.id == "ru" }
    }
}
