package com.elberex.authorization

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.elberex.authorization.data.requests.LoginRequestBean
import com.elberex.authorization.screens.login.login_pass.LoginPassInteractor
import com.elberex.common.features.configuration.configuration_api.usecase.ConfigurationRepository
import com.elberex.common.features.configuration.configuration_api.data.repository.DomainRepository
import com.elberex.core.app.BaseApp
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.Source
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.testing.StandInApp
import com.elberex.testing.TestKeyStoreProvider
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
 * The sign-in against the backend stand-in: login and password (B4) and the saved portals of the
 * united build (B2). The other sign-in jobs run through the app from its launcher (AuthFlowScreensJobsTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class AuthJobsTest {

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
        // The bindings go in before the first test's app is made only from the second test on.
        app.assembly.addDependencyContainer(AuthTestBindings(app))
        // The shell's FeatureModules makes the auth feature on start; it registers the feature's providers.
        AuthFeatureHolder.get(AuthTestBindings.dependencies)
        AuthTestBindings.dependencies.getConfigurationRepository()
    }

    private fun login(login: String, password: String): LoginRequestBean {
        val latch = CountDownLatch(1)
        var result: LoginRequestBean? = null
        var error: Throwable? = null
        LoginPassInteractor().loginPasswordRequest(login, password, object : EmitListener<LoginRequestBean> {
            override fun onStart() = Unit
            override fun onSuccess(items: LoginRequestBean, source: Source) { result = items }
            override fun onError(e: Throwable) { error = e }
            override fun onCompleted() = latch.countDown()
        })
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        error?.let { throw it }
        return result!!
    }

    @Test
    fun loginWithPasswordKeepsTheSessionAndTheAccount() = runBlocking {
        val bean = login("Anna", "secret1")
        assertFalse(bean.isError)
        LoginPassInteractor().saveLoginBean(bean.success, "login")

        val tokens = app.provide<AuthStorage>()
        assertEquals(1, server.sessions.user(tokens.accessToken))
        assertEquals("anna", app.provide<KeyValueStore>().getString("SP_PREVIOUS_LOGIN", null))
        assertEquals(1, app.provide<KeyValueStore>().getInt("SP_PREVIOUS_ID", -1))
        assertEquals("POST auth/login", server.calls.last())
    }

    @Test
    fun savedPortalsAreFoundByTheirDomain() = runBlocking {
        val domains = app.provide<DomainRepository>()
        assertNull(app.provide<ConfigurationRepository>().findDomainByName("https://northwind.example.org/login"))
        val id = domains.add("https://northwind.example.org/")
        assertEquals(1, id)
        assertEquals(id, app.provide<ConfigurationRepository>().findDomainByName("northwind.example.org")?.id)
        domains.remove(id)
        assertTrue(domains.getList().isEmpty())
    }
}
