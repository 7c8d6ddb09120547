package com.elberex.complain

import android.view.View
import com.elberex.testing.WholeAppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Reporting a comment through the app: a track's comments opened by their link, a comment's
 * long press, "Report", a reason on the report sheet; the report reaches the stand-in, the user is
 * thanked and the comment is hidden.
 */
class ComplainJobsTest : WholeAppTest() {

    /** Taps [view] as a finger does: the view or the row around it that takes the tap. */
    private fun tap(view: View) = generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

    @Test
    fun aCommentReportedWithAReasonIsSentAndHidden() {
        val main = driver.startSignedIn()
        driver.launch("https://learn.example.com/1/lm/2/learning_track/3?target=comments")
        val comment = driver.waitFor { driver.viewWithText(main.window.decorView, "It is in the first program.") }
        comment.performLongClick()

        val menu = driver.waitFor { shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }?.contentView }
        tap(driver.waitFor { driver.viewWithText(menu, driver.string("common_ugc_complain")) })
        val sheet = driver.waitFor { driver.dialog()?.window?.decorView?.takeIf { driver.viewWithText(it, "Harassment") != null } }
        tap(driver.viewWithText(sheet, "Harassment")!!)
        tap(sheet.findViewById(app.resources.getIdentifier("dialog_confirm", "id", app.packageName)))

        val report = driver.waitFor { server.services.complaints.lastOrNull { it["entity_type"].asString == "trajectory" } }
        assertEquals(listOf(3, 2, "Harassment"), listOf(report["entity_id"].asInt, report["comment_id"].asInt, report["reason_value"].asString))
        val thanks = driver.string("common_ugc_complain_sent_complaint_text")
        driver.shows(main, thanks)
        // Hidden from now on: its long press offers nothing.
        driver.step()
        assertFalse(driver.viewWithText(main.window.decorView, "It is in the first program.")!!.performLongClick())
    }
}
