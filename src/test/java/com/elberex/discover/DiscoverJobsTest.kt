package com.elberex.discover

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.elberex.R
import com.elberex.testing.WholeAppTest
import com.elberex.view.MainActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The discover feed as the app shows it: started from the launcher, signed in with the stand-in's first
 * account (anna), the feed (module 11 of company 1) opened from the side menu (a tall screen, so every row is laid out) or a material by its link.
 */
@Config(qualifiers = "w360dp-h2000dp-mdpi")
class DiscoverJobsTest : WholeAppTest() {

    private fun shown(main: MainActivity, id: Int): View = driver.waitFor { main.findViewById<View>(id)?.takeIf { it.isShown } }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theFeedShowsTheMaterialsByCategoryTabs() {
        val main = driver.startSignedIn()
        driver.openModule(main, "Discover")
        driver.shows(main, "All", "Onboarding", "Products", "Welcome to the company", "Product tour", "Our office")
        assertTrue(server.calls.contains("GET discovers"))
        // The tabs with a material not yet viewed end in the dot of news, the others in a transparent one; all 48 high.
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        val marks = driver.waitFor { (0..2).map { driver.tabMarked(main, it) }.takeIf { it.all { m -> m != null } } }
        assertEquals(listOf(true, true, false), marks)
        assertEquals(48, main.findViewById<TabLayout>(R.id.tabs).height)
        // Each title reads whole on one line with its dot.
        assertTrue(driver.shownViews(tabs).filterIsInstance<TextView>().all { it.lineCount == 1 })
    }

    @Test
    fun aFeedThatCannotLoadSaysThereIsNoNetwork() {
        val main = driver.startSignedIn()
        server.shell.unreachable = true
        try {
            driver.openModule(main, "Discover")
            driver.shows(main, driver.string("common_no_network"))
        } finally {
            server.shell.unreachable = false
        }
    }

    @Test
    fun aFingersTouchOnAFeedRowsLikeLikesIt() {
        val main = driver.startSignedIn()
        driver.openModule(main, "Discover")
        // The first touch, on the like of the row marked New: nothing over the pages takes it
        val row = driver.waitFor { driver.viewWithText(main.window.decorView, "Welcome to the company")?.takeIf { it.id == R.id.title } }.parent as View
        val at = IntArray(2).also { row.findViewById<View>(R.id.likes).getLocationInWindow(it) }
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            main.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, it, at[0] + 10f, at[1] + 10f, 0))
            driver.step(50)
        }
        driver.waitFor { server.discover.likes[11]?.takeIf { 1 in it } }
    }

    @Test
    fun aMaterialIsLikedAndKeptAsAFavoriteAndItsViewCounts() {
        val main = driver.open("https://learn.example.com/1/discovers/12", "Our office")
        driver.waitFor { server.discover.views[12]?.takeIf { 1 in it } }
        shown(main, R.id.frame_likes).performClick()
        driver.waitFor { server.discover.likes[12]?.takeIf { 1 in it } }
        val toolbar = driver.shownViews(main.window.decorView).filterIsInstance<Toolbar>().single { it.menu.findItem(R.id.favorite) != null }
        toolbar.menu.performIdentifierAction(R.id.favorite, 0)
        driver.waitFor { server.core.favorites[1]?.firstOrNull { it["entity_id"].asInt == 12 } }
    }

    @Test
    fun aVideoGoesToThePlayerInItsQuality() {
        // The sample addresses play nowhere: what is checked is that the player is given the video.
        val main = driver.open("https://learn.example.com/1/discovers/11", "Welcome to the company")
        val player = driver.waitFor { main.findViewById<StyledPlayerView>(R.id.frame_video_view)?.player?.currentMediaItem }
        assertEquals("http://127.0.0.1/none/welcome_sd.mp4", player.localConfiguration!!.uri.toString())
    }

    @Test
    fun commentsAreReadAndOneIsPosted() {
        val main = driver.open("https://learn.example.com/1/discovers/12", "Our office")
        shown(main, R.id.frame_comments).performClick()
        // A comment shows its author's name
        driver.shows(main, "Bob Baker", "Nice desks")
        assertTrue(server.calls.contains("GET discovers/12/comments"))
        driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<EditText>().firstOrNull() }.setText("Bright and quiet")
        driver.shownViews(main.window.decorView).filterIsInstance<TextView>().first { it.text.toString() == driver.string("messages_send_text") }
            .let { var view: View = it; while (!view.isClickable) view = view.parent as View; view.performClick() }
        driver.waitFor { server.discover.comments.getValue(12).firstOrNull { it.text == "Bright and quiet" && it.userId == 1 } }
        driver.shows(main, "Bright and quiet")
    }
}
