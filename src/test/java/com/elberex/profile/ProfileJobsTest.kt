package com.elberex.profile

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.elberex.core.app.BaseApp
import com.elberex.core.module.ElberexModuleDescription
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.core.services.search.api.SearchApi
import com.elberex.profile.data.GlobalSearchRepository
import com.elberex.profile.data.db.providers.SearchHistoryProvider
import com.elberex.testing.StandInApp
import com.elberex.testing.TestKeyStoreProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The global search's history (C10): the last queries, without repeats. The profile's jobs run
 * through the app from its launcher (DashboardJobsTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class ProfileJobsTest {

    companion object {
        init {
            // The user storage (the saved password) needs the device's key store.
            TestKeyStoreProvider.install()
        }
    }

    private val app get() = BaseApp.getApplication()

    @Before
    fun signIn() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        app.provide<AuthStorage>().apply {
            accessToken = "access-anna"
            refreshToken = "refresh-anna"
        }
        // What the dashboard feature adds to the app beside its screens' view models
        app.assembly.addDependencyContainer(ProfileDependencyContainer())
    }

    /** The module titles of the search tabs; the info module is named "Knowledge base". */
    private val modules = object : ModuleDescriptionProvider {
        override fun getModuleDescription(moduleId: Int): ElberexModuleDescription? = null
        override fun getModuleDescription(type: String): ElberexModuleDescription? =
            if (type == "infos") object : ElberexModuleDescription(5) {
                override fun getDefaultTitle(context: Context): String = "Knowledge base"
                override fun getDrawable(): Int = 0
            } else null
    }

    private fun searchRepository() = GlobalSearchRepository(
        app.provide<NetworkApiFactory>().getRetrofit().build().create(SearchApi::class.java),
        modules,
        app.provide<SearchHistoryProvider>()
    )

    @Test
    fun searchHistoryKeepsTheLastFiveQueriesWithoutRepeats() = runBlocking {
        val repository = searchRepository()
        repository.getHistory()
        listOf("one", "two", "three", "four", "five", "two", "six").forEach { repository.saveQuery(it) }

        // "one" dropped for the sixth query; the repeated "two" moved up
        assertEquals(listOf("three", "four", "five", "two", "six"), repository.getHistory().map { it.query })

        repository.deleteAllQuery()
        assertTrue(repository.getHistory().isEmpty())
    }
}
