package com.elberex.attestation

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.elberex.attestation.data.providers.competencies.CompetenciesProvider
import com.elberex.attestation.data.providers.interview.InterviewProvider
import com.elberex.attestation.data.providers.test.TestLevelProvider
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.attestation.sync.AttestationSynchronizationService
import com.elberex.core.app.BaseApp
import com.elberex.core.data.db.CoreDaoProvider
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.feather.Provides
import com.elberex.objectstore.DaoProvider
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.testing.StandInApp
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The evaluations' data jobs against the backend stand-in: a sync brings the tests (with their
 * levels and statistics), the surveys and the competency tests into the device's storage, which
 * the tabs of the evaluations screen then list (O1, O5).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class AttestationJobsTest {

    private val app get() = BaseApp.getApplication()

    /** What the shell gives: the database, and the modules (here the company has both evaluation modules). */
    class Bindings : DependencyContainer {
        /** The app-wide database (certificates of finished tests are kept there). */
        @Provides
        fun provideDao(dao: CoreDaoProvider): DaoProvider = dao

        @Provides
        fun provideModules(): ModuleAvailabilityProvider = object : ModuleAvailabilityProvider {
            override fun isModuleAvailable(moduleId: Int) = true
            override fun isModuleAvailable(type: String) = type == "evaluations" || type == "competencies"
        }
    }

    @Before
    fun signIn() {
        runBlocking { signInNow() }
    }

    private suspend fun signInNow() {
        // The device is online
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setNetworkCapabilities(
            connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        )
        app.assembly.addDependencyContainer(Bindings())
        app.provide<AuthStorage>().apply {
            accessToken = "access-anna"
            refreshToken = "refresh-anna"
        }
        app.provide<ConfigurationManager>().apply { updateConfiguration(1); updateModules() }
    }

    private fun sync(): Exception? = runBlocking {
        var result: Result<Exception?>? = null
        app.provide<AttestationSynchronizationService>().syncBlocking(object : UpdateListener {
            override fun onEndUpdate() {
                if (result == null) result = Result.success(null)
            }

            override fun onError(error: Exception) {
                result = Result.success(error)
            }
        })
        withTimeout(20_000) {
            while (result == null || app.provide<AttestationSynchronizationService>().inProgress()) {
                shadowOf(Looper.getMainLooper()).idle()
                delay(10)
            }
        }
        result!!.getOrNull()
    }

    @Test
    fun syncStoresTestsSurveysAndCompetencies() {
        assertNull(sync())

        val tests = app.provide<TestProvider>().list
        assertEquals(listOf(101, 102, 103), tests.map { it.id }.sorted())
        assertEquals(2, tests.first { it.id == 101 }.questions.size)
        // The second level is closed: its tests are shown locked
        assertEquals(listOf(true, false), app.provide<TestLevelProvider>().getListOrdered()!!.map { it.isAvailable })
        // The user's earlier attempt of the test with an open question waits for checking
        assertTrue(app.provide<TestStatisticProvider>().list.first { it.id == 102 }.isChecking)
        assertEquals(listOf(201), app.provide<InterviewProvider>().list.map { it.id })
        assertEquals(listOf(301), app.provide<CompetenciesProvider>().list.map { it.id })
    }
}
