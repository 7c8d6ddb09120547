package com.elberex.message_chat

import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.elberex.R
import com.elberex.testing.WholeAppTest
import com.elberex.view.MainActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Messages as the app shows them: started from the launcher, signed in with the stand-in's first account
 * (anna), the messages module (module 12 of company 1) opened from the side menu (a tall screen, so every row is laid out) or a message by its
 * shared link. (The blocking message is BlockingMessageAppTest.)
 */
@Config(qualifiers = "w360dp-h2000dp-mdpi")
class MessagesJobsTest : WholeAppTest() {

    private fun openMessages(): MainActivity {
        val main = driver.startSignedIn()
        driver.openModule(main, "Messages")
        return main
    }

    /** The side menu, opened anew, once its row [title] shows [count] new items (null: none). */
    private fun menuShowsCount(main: MainActivity, title: String, count: String?) {
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer)
        drawer.closeDrawer(GravityCompat.START, false)
        drawer.openDrawer(GravityCompat.START, false)
        driver.waitFor {
            val row = driver.viewWithText(main.findViewById(R.id.drawer_menu_recycler_view), title)?.parent as? View
            row?.findViewById<TextView>(R.id.drawer_menu_item_counter)?.takeIf { (if (it.isShown) it.text.toString() else null) == count }
        }
        drawer.closeDrawer(GravityCompat.START, false)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun companyMessagesAreListedWithTheirTagsAndOnceReadTheMenuCountsThemNoMore() {
        val main = driver.startSignedIn()
        // anna has read none of the three messages
        menuShowsCount(main, "Messages", "3")
        driver.openModule(main, "Messages")
        driver.shows(main, "Read the safety rules before you go on", "New VPN settings", "Welcome to the company channel", "HR", "IT")
        // Other modules hold new items: the menu icon at the bar's start carries the dot of news (at its top end)
        driver.menuIconWithDot(main)
        assertTrue(server.calls.contains("POST messages"))
        driver.waitFor { server.calls.firstOrNull { it == "POST messages/is-new" } }
        menuShowsCount(main, "Messages", null)
    }

    @Test
    fun aTagNewOnTheServerComesWithTheNextLoadAndTheTagsStayOneRow() {
        val main = openMessages()
        driver.shows(main, "New VPN settings", "HR", "IT")
        @Suppress("UNCHECKED_CAST")
        (server.messages.tags as MutableList<JsonObject>) += JsonObject().apply { addProperty("id", 3); addProperty("name", "Sales"); addProperty("order", 3) }
        // The user picks HR: the list comes again, now with three tags
        driver.tap(main, "HR")
        driver.waitFor { driver.visibleText(main).takeIf { "New VPN settings" !in it && "Read the safety rules before you go on" in it } }
        repeat(5) { driver.step() }
        val list = main.findViewById<RecyclerView>(R.id.list)
        assertEquals(1, driver.shownViews(list).count { it.id == R.id.selected_tag })
    }

    @Test
    fun aSharedMessageLinkOpensTheMessageOverHomeAndItsArrowGoesBackThere() {
        val main = driver.startSignedIn()
        driver.launch("https://learn.example.com/1/messages/301-link")
        driver.shows(main, "Welcome to the company channel", "Contact support")
        assertTrue(server.calls.contains("GET messages/301"))
        driver.tapBarIcon(main)
        driver.shows(main, "Pay attention")
        assertFalse(main.isFinishing)
    }

    @Test
    fun theNewsFeedShowsItsPostsAndSurveys() {
        val main = openMessages()
        driver.tap(main, driver.string("messages_newsfeed_tab_name"))
        driver.shows(main, "Quarter results are out", "Team lunch on Friday", "Will you come?", "Yes", "No")
        assertTrue(server.calls.contains("GET news"))
    }

    @Test
    fun aSurveysBarShowsTheShareOfManyVotes() {
        // 150 said yes and 50 no before anna
        server.messages.posts.getValue(41).body.getAsJsonObject("survey").getAsJsonArray("answers").forEach {
            it.asJsonObject.addProperty("count", if (it.asJsonObject["id"].asInt == 1) 150 else 50)
        }
        val main = openMessages()
        driver.tap(main, driver.string("messages_newsfeed_tab_name"))
        driver.tap(main, "Yes")
        // With her vote, yes has 151 of 201: its bar is filled that far
        val bar = driver.waitFor { (driver.viewWithText(main.window.decorView, "Yes")?.parent as? View)?.findViewById<ProgressBar>(R.id.progress)?.takeIf { it.isShown && it.max == 201 } }
        assertEquals(151, bar.progress)
    }

    @Test
    fun aPostIsWrittenIntoTheNewsFeed() {
        val main = openMessages()
        driver.tap(main, driver.string("messages_newsfeed_tab_name"))
        driver.shows(main, "Team lunch on Friday")
        driver.waitFor { main.findViewById<View>(R.id.actions)?.takeIf { it.isShown } }.performClick()
        val text = driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<EditText>().firstOrNull { it.hint?.toString() == "Text of the post" } }
        text.setText("Picnic on Saturday")
        driver.tap(main, "Publish")
        driver.shows(main, "Picnic on Saturday", "Team lunch on Friday")
        assertTrue(server.calls.contains("POST news"))
    }
}
