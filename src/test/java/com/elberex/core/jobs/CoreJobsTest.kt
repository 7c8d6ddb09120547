package com.elberex.core.jobs

import com.elberex.core.app.BaseApp
import com.elberex.core.module.accesscode.modules.screens.AccessCodeInteractor
import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.ModuleLinkParser
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.learningProgramFavorite
import com.elberex.testing.StandInApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Core's jobs against the backend stand-in: the company access code (V1), favorites kept on the
 * device and sent to the server (Y1), and a run-out access token refreshed on the way.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class CoreJobsTest {

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server

    private fun signIn(access: String, refresh: String) = app.provide<AuthStorage>().apply {
        accessToken = access
        refreshToken = refresh
    }

    @Test
    fun accessCodeCountsAttemptsThenAcceptsTheCode() {
        signIn("access-boris", "refresh-boris")
        val interactor = app.provide<AccessCodeInteractor>()

        val wrong = interactor.sendAccessCode("0000").blockingGet()
        assertTrue(wrong.isError())
        assertEquals(4010, wrong.error.code)
        assertEquals(2, wrong.error.log!!.attempts)

        val right = interactor.sendAccessCode("1357").blockingGet()
        assertEquals(1, right.success)
        assertEquals(false, right.isError())
    }

    @Test
    fun favoriteIsStoredSentAndReplacedByTheServersList() = runBlocking {
        signIn("access-anna", "refresh-anna")
        val favorites = app.provide<FavoritesService>()
        favorites.updateFavorite(learningProgramFavorite(101, "Onboarding", 2, "Programs", null, 1, "General", null, null, null, null, null, true))
        assertTrue(favorites.isFavorite(101, "learning_program"))

        assertTrue(favorites.fetch())
        assertTrue(server.calls.contains("POST favorites/update"))
        val stored = favorites.getFavorites().map { it.entityType to it.entityId }.toSet()
        assertEquals(setOf("learning_program" to 101, "info" to 201), stored)
    }

    @Test
    fun companySettingsAndModulesComeFromTheServer() = runBlocking {
        signIn("access-anna", "refresh-anna")
        val configuration = app.provide<ConfigurationManager>()
        configuration.updateConfiguration(1)
        configuration.updateModules()

        assertEquals("60", configuration.getSetting("api_timeout"))
        // "learning_programs" is configured but is not one of the menu's module types
        assertEquals(listOf(1, 3, 4, 5), configuration.availableModules.map { it.id }.take(4))
        assertEquals("learning_programs", configuration.getModuleConfiguration(2)?.type)
    }

    @Test
    fun moduleLinkOpensItsModuleAndAnotherCompanysLinkTheDashboard() = runBlocking {
        signIn("access-anna", "refresh-anna")
        app.provide<ConfigurationManager>().apply { updateConfiguration(1); updateModules() }
        val parser = app.provide<ModuleLinkParser>()

        val events = parser.parse(Deeplink("https://learn.example.com/1/events/4/7"))
        assertEquals(4, events.moduleId)
        assertEquals("events", events.type)

        val foreign = parser.parse(Deeplink("https://learn.example.com/2/events/4"))
        assertEquals("dashboard", foreign.type)
        assertEquals(1, foreign.moduleId)
    }

    @Test
    fun runOutAccessTokenIsRefreshedOnce() = runBlocking {
        val storage = signIn("access-anna", "refresh-anna")
        server.sessions.expire("access-anna")

        assertTrue(app.provide<FavoritesService>().fetch())
        assertTrue(server.calls.contains("POST auth/refresh"))
        assertTrue(storage.accessToken != "access-anna")
    }
}
