package com.elberex.core.jobs

import android.os.Looper
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.features.locale.LocaleFeature
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.LocaleRepository
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.profile.ProfileAnalyticService
import com.elberex.profile.screens.profile_settings.locale.ChangeInterfaceLocaleViewModel
import com.elberex.testing.StandInApp
import com.elberex.testing.signInAsAnna
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The interface language (W1, W3) over the company's language settings from the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class LocaleJobsTest {

    private val app get() = BaseApp.getApplication()

    @Before
    fun configure() = runBlocking {
        signInAsAnna(app)
        app.assembly.addDependencyContainer(LocaleFeature)
        app.provide<ConfigurationManager>().updateConfiguration(1)
    }

    @Test
    fun chosenInterfaceLanguageIsStoredAppliedAndTheAppRestarts() {
        val repository = app.provide<LocaleRepository>()
        val viewModel = ChangeInterfaceLocaleViewModel(repository, ProfileAnalyticService())
        val navigation = mutableListOf<Navigation>()
        GlobalScope.launch(Dispatchers.Main.immediate) { viewModel.navigation.collect { navigation += it } }
        val russian = repository.interfaceLocaleList.single { it.id == "ru" }

        viewModel.onSelectLocale(russian)
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

        assertEquals("ru", repository.interfaceLanguage.id)
        assertEquals("ru", app.resources.configuration.locales[0].language)
        assertTrue(navigation.first() is BaseRouter.Companion.ToRestartActivity)
    }

}
