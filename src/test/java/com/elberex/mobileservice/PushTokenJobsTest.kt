/*
 * Checks how the app's push token reaches the backend. Each test first writes tokens into
 * AuthStorage, so the send is made as a signed-in user. The first test initializes FirebaseApp,
 * sends through GoogleMobileService and reads the one body the server recorded. The second
 * confirms that the repository holds StubMobileService, runs SendPushTokenUseCase, and checks that
 * the server's call log has no token post.
 */
package com.elberex.mobileservice

import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.usecase.executeOn
import com.elberex.core.services.auth.AuthStorage
import com.elberex.dependencies.MobileServicesDependencyContainer
import com.elberex.mobileservice.api.MobileServiceRepository
import com.elberex.mobileservice.api.SendPushTokenUseCase
import com.elberex.mobileservice.gms.GoogleMobileService
import com.elberex.mobileservice.stub.StubMobileService
import com.elberex.screens.assembly.Assembly
import com.elberex.testing.WholeAppTest
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The device's push token sent to the backend stand-in: on a device with Google services the
 * token goes with the Firebase project's id; on one without, there is no push and nothing is sent.
 */
class PushTokenJobsTest : WholeAppTest() {

    private val base get() = BaseApp.getApplication()

    /**
     * Writes both tokens into the shared AuthStorage before any send; apply returns that storage,
     * which callers ignore.
     */
    private fun signIn() = base.provide<AuthStorage>().apply {
        accessToken = "access-anna"
        refreshToken = "refresh-anna"
    }

    @Test
    fun refreshedTokenIsRegisteredWithTheFirebaseProject() = runBlocking {
        signIn()
        // FirebaseApp is initialized before sendPushToken because the test expects the project id
        // set here to come back as app_id.
        FirebaseApp.initializeApp(
            base,
            FirebaseOptions.Builder()
                .setApplicationId("1:100:android:stand-in")
                .setApiKey("stand-in-key")
                .setProjectId("elberex-stand-in")
                .build()
        )
        GoogleMobileService(base).sendPushToken("device-token-1")

        // single() fails on zero or several recorded bodies, so exactly one send is checked.
        val sent = server.services.pushTokens.single()
        assertEquals("elberex-stand-in", sent["app_id"].asString)
        assertEquals("device-token-1", sent["token"].asString)
        assertEquals("firebase", sent["service"].asString)
        assertEquals("android", sent["os"].asString)
        // Only checks that the version contains a dot, not its exact value.
        assertTrue(sent["version"].asString.contains("."))
        assertEquals(1, sent["user_id"].asInt)
    }

    @Test
    fun withoutGoogleServicesTheStubSendsNothing() = runBlocking {
        signIn()
        // Both preconditions are asserted first, so the empty result below shows the stub path
        // rather than a failed Google send.
        assertFalse(GoogleMobileService(base).isAvailable)
        assertTrue(base.provide<MobileServiceRepository>().mobileService is StubMobileService)

        base.provide<SendPushTokenUseCase>().executeOn(SendPushTokenUseCase.Arguments("device-token-2"))
        // Passes whenever no call matches, including when nothing was called at all.
        assertTrue(server.calls.none { it == "POST push/token" })
    }
}
