package com.ixvator.support

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.elberex.R
import com.elberex.testing.WholeAppTest
import com.google.gson.JsonParser
import io.intercom.android.sdk.Intercom
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The support contacts and the support chat through the app: a link to an event that
 * is not there, its "Contact support", then the company's ways to reach support; and the messages
 * module's "Contact us" tab, where the user writes to support.
 */
class SupportAppJobsTest : WholeAppTest() {

    private fun support() = server.core.companies.getValue(1).getAsJsonObject("settings").getAsJsonObject("support")

    /** The company's messages module, which takes "Contact support" over while it is on. */
    private fun messages() = server.core.companies.getValue(1).getAsJsonArray("modules")
        .map { it.asJsonObject }.first { it["type"].asString == "messages" }

    @Test
    fun contactsSheetCallsMailsOpensTheChannelsAndTheChatWithItsUnreadMark() {
        // The company's support chat is on Intercom; it has no messages module.
        messages().addProperty("available", false)
        support().add("intercom", JsonParser.parseString("""{"android_key": "intercom-key", "app_id": "intercom-app"}"""))
        driver.startSignedIn()
        driver.launch("https://learn.example.com/1/events/999")
        val main = driver.waitFor { driver.top()?.takeIf { driver.visibleText(it).contains(driver.string("common_contact_support_button")) } }
        // The sheet is drawn over the screen, after it.
        fun row(id: Int): View = driver.waitFor { driver.shownViews(main.window.decorView).lastOrNull { it.id == id } }
        fun contacts() {
            val button = driver.waitFor { driver.viewWithText(main.window.decorView, driver.string("common_contact_support_button")) }
            generateSequence<View>(button) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        }
        fun opened(): Intent = driver.waitFor { driver.started.removeLastOrNull() }

        contacts()
        // The sheet slides up from below the window
        driver.shows(main, "+10000000000", "support@example.org")
        driver.started.clear()
        row(R.id.phone_field).performClick()
        val call = opened().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_DIAL to "tel:+10000000000", call.action to call.dataString)

        contacts()
        row(R.id.support_mail_field).performClick()
        val mail = opened()
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(listOf("support@example.org"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())

        contacts()
        row(R.id.faq_field).performClick()
        assertEquals("https://example.org/faq", opened().dataString)
        contacts()
        row(R.id.telegram_field).performClick()
        assertEquals("tg://resolve?domain=northwind_support", opened().dataString)

        // An answer of support not read yet marks the chat's row; the row opens the chat.
        contacts()
        Intercom.client().unreadConversationCount = 2
        driver.waitFor { row(R.id.unreaded_messages_indicator).takeIf { it.isShown } }
        val presented = Intercom.client().presented
        row(R.id.support_chat_field).performClick()
        driver.waitFor { Intercom.client().presented.takeIf { it == presented + 1 } }
    }

    // ---- the messages module's "Contact us" tab

    @Test
    fun messagesContactUsTabShowsTheContactsAndSendsWhatTheUserWritesToSupport() {
        val main = driver.startSignedIn()
        driver.launch("https://learn.example.com/1/messages/support")
        val write = driver.string("messages_write_us_title_text")
        driver.shows(main, "+10000000000", write, "FAQ", "Support on Telegram")
        fun tap(text: String) {
            val view = driver.waitFor { driver.viewWithText(main.window.decorView, text) }
            generateSequence<View>(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        }
        tap(write)

        // The subject is picked from the list, the text typed.
        val subject = driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<EditText>().firstOrNull { it.id == R.id.subject } }
        subject.performClick()
        val topics = driver.waitFor { driver.dialog() as? AlertDialog }
        topics.listView.performItemClick(null, 2, 2)
        topics.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.shownViews(main.window.decorView).filterIsInstance<EditText>().first { it.id == R.id.message }.setText("The app signs me out")
        tap(driver.string("messages_send_text"))

        val sent = driver.waitFor { server.messages.feedback.lastOrNull() }
        assertEquals(driver.string("messages_subject_report_bug_text") to "The app signs me out", sent.subject to sent.body)
        // Back on the tab, which says when the user last wrote.
        driver.shows(main, driver.string("common_last_contacted_text"))
    }
}
