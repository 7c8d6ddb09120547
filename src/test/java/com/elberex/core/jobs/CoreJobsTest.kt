package com.elberex.core.jobs

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.elberex.core.app.BaseApp
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.learningProgramFavorite
import com.elberex.testing.WholeAppTest
import com.elberex.core.services.favorites.database.FavoritesOfflineProvider
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import server.ApiCall
import server.StandInServer

/**
 * Core's rules in the app against the backend stand-in: favorites kept on the device and sent to
 * the server, the company's settings and modules, a run-out access token refreshed on the way, the
 * download's choice of quality and a link that clears the module stack.
 */
class CoreJobsTest : WholeAppTest() {

    /**
     * A getter, so each use asks for the app instance running at that moment.
     */
    private val base get() = BaseApp.getApplication()

    @Test
    fun favoriteIsStoredSentAndReplacedByTheServersList() {
        driver.startSignedIn()
        val favorites = base.provide<FavoritesService>()
        runBlocking {
            favorites.updateFavorite(learningProgramFavorite(21, "Active listening", 2, "Programs", null, 2, "Sales skills", null, null, null, null, null, true))
            assertTrue(favorites.isFavorite(21, "learning_program"))
            // fetch runs after the local update, and the expected set below still holds 21
            // alongside the server's own entries, so the mark made on the device survives the
            // fetch.
            assertTrue(favorites.fetch())
        }
        assertTrue(server.calls.contains("POST favorites/update"))
        val stored = favorites.getFavorites().map { it.entityType to it.entityId }.toSet()
        assertEquals(setOf("learning_program" to 21, "info_category" to 2, "info" to 201, "team" to 11), stored)
    }

    @Test
    fun aFavoriteTakenBackWhileItsMarkIsOnTheWayIsTakenBackOnTheServerToo() {
        driver.startSignedIn()
        val favorites = base.provide<FavoritesService>()
        // The mark reaches the server late: after the take-back, or after 3 s
        server.add(object : StandInServer.Area {
            override fun handle(call: ApiCall): MockResponse? = null
            override fun gate(call: ApiCall): MockResponse? {
                if (!call.isCall("POST", "favorites/update")) return null
                // wait and notifyAll throw IllegalMonitorStateException unless the calling thread
                // holds the server object's monitor.
                val lock = server as java.lang.Object
                if (call.body.getAsJsonArray("items")[0].asJsonObject["is_favorite"].asInt == 1) lock.wait(3000) else lock.notifyAll()
                return null
            }
        })
        favorites.updateFavorite(learningProgramFavorite(22, "Closing the deal", 2, "Programs", null, 2, "Sales skills", null, null, null, null, null, true))
        // Waits until the mark's request has reached the server, so the take-back below is made
        // while the mark is still held.
        driver.waitFor { "POST favorites/update".takeIf { it in server.calls } }
        favorites.updateFavorite(learningProgramFavorite(22, "Closing the deal", 2, "Programs", null, 2, "Sales skills", null, null, null, null, null, false))
        // Waits until the offline favorites list is empty before checking the server.
        driver.waitFor { FavoritesOfflineProvider().list.isEmpty().takeIf { it } }
        assertTrue(runBlocking { favorites.fetch() })
        // However the two requests finish, user 1's program 22 must end up not marked on the
        // server.
        assertFalse(server.core.isFavorite(1, "learning_program", 22))
        assertFalse(favorites.isFavorite(22, "learning_program"))
    }

    @Test
    fun aFavoriteTypeEmptiedOnTheServerIsClearedOnTheDevice() {
        driver.startSignedIn()
        val favorites = base.provide<FavoritesService>()
        assertTrue(runBlocking { favorites.fetch() })
        assertTrue(favorites.isFavorite(21, "learning_program"))
        // Her only favorite program is taken off on another device
        server.core.favorites[1]!!.removeIf { it["entity_type"].asString == "learning_program" }
        assertTrue(runBlocking { favorites.fetch() })
        assertFalse(favorites.isFavorite(21, "learning_program"))
    }

    @Test
    fun companySettingsAndModulesComeFromTheServer() {
        driver.startSignedIn()
        val configuration = base.provide<ConfigurationManager>()
        assertEquals("60", configuration.getSetting("api_timeout"))
        assertEquals(listOf(1, 2, 3, 4), configuration.availableModules.map { it.id }.take(4))
        assertEquals("learning_items", configuration.getModuleConfiguration(2)?.type)
    }

    @Test
    fun runOutAccessTokenIsRefreshedOnce() {
        driver.startSignedIn()
        val storage = base.provide<AuthStorage>()
        val expired = storage.accessToken!!
        server.sessions.expire(expired)
        // The log is cleared after sign-in, so the count below sees only the refreshes this fetch
        // causes, which must be exactly one.
        server.calls.clear()
        assertTrue(runBlocking { base.provide<FavoritesService>().fetch() })
        assertEquals(1, server.calls.count { it == "POST auth/refresh" })
        assertTrue(storage.accessToken != expired)
    }

    @Test
    fun theQualityChoiceNamesEachRowByItsOwnQuality() {
        // The program's video comes in HD (48 B) too: the download asks which quality
        server.learning.materials.first { it["id"].asInt == 212 }.getAsJsonObject("video")
            .add("hd", JsonParser.parseString("""{"url": "asking-questions-hd.mp4", "size": 48}"""))
        val main = driver.open("https://learn.example.com/1/lm/2/learning_program/21", "Download, ")
        driver.tap(main, "~Download, ")
        driver.waitFor { driver.dialog() as? AlertDialog }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.shows(main, "HD, 48 B", "SD, 24 B")
    }

    @Test
    fun aLinkThatClearsTheStackLeavesNoEarlierModuleUnderIt() {
        val main = driver.startSignedIn()
        // A program opened over Home, then a task link while the app is open (it clears the stack)
        driver.launch("https://learn.example.com/1/lm/2/learning_program/21")
        // Module 2 must be on top before the second link, so the clearing link acts on a stack
        // that holds more than one module.
        driver.waitFor { (base.moduleManager.router.currentItem?.id == 2).takeIf { it } }
        driver.launch("https://learn.example.com/1/tasks")
        driver.waitFor { (base.moduleManager.router.currentItem?.id == 5).takeIf { it } }
        // Nothing is left under the tasks: back leaves the app
        main.onBackPressed()
        driver.step()
        assertTrue(main.isFinishing)
    }
}
