package com.ixvator.support

import android.app.NotificationManager
import android.content.Context
import android.view.View
import com.elberex.core.screens.certificates.certificate.CertificateScreen
import com.elberex.core.app.BaseApp
import com.elberex.core.services.ServiceMessageHandler
import com.elberex.testing.WholeAppTest
import com.google.gson.JsonParser
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.push.IntercomPushClient
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The company's support chat (Intercom) in the app: chat pushes handed to the chat before the
 * app's own handling and the chat's in-app notifications held back while a content screen is
 * on top. The contacts themselves are SupportAppJobsTest's.
 */
@Config(qualifiers = "w360dp-h2000dp-mdpi")
class SupportContactsJobsTest : WholeAppTest() {

    private fun support() = server.core.companies.getValue(1).getAsJsonObject("settings").getAsJsonObject("support")

    @Before
    fun intercom() {
        support().add("intercom", JsonParser.parseString("""{"android_key": "intercom-key", "app_id": "intercom-app"}"""))
    }

    @Test
    fun chatPushesGoToTheChatFirstAndTheAppShowsTheRestToASignedInUser() {
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // What the app's messaging service hands each push and token to (Firebase's service needs Google services).
        val service = BaseApp.getApplication().provide<ServiceMessageHandler>()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val award = mapOf("type" to "new_award_for_your_employee", "type_id" to "21", "title" to "Award", "body" to "Ann got a badge")
        // Not signed in yet: the app's pushes are not shown.
        service.onMessageReceived(1_000, award)
        assertEquals(0, notifications.allNotifications.size)

        driver.startSignedIn()
        service.onTokenUpdate("push-token-1")
        assertEquals("push-token-1", IntercomPushClient.token)
        val chat = mapOf("receiver" to "intercom_sdk", "body" to "Support answered")
        service.onMessageReceived(1_000, chat)
        assertEquals(chat, IntercomPushClient.handled.last())
        assertEquals(0, notifications.allNotifications.size)
        service.onMessageReceived(1_000, award)
        assertEquals("Ann got a badge", shadowOf(notifications.getNotification(21)).contentText)
    }

    @Test
    fun chatNotificationsAreHeldBackWhileAContentScreenIsOnTop() {
        val main = driver.startSignedIn()
        val intercom = Intercom.client()
        driver.waitFor { intercom.takeIf { it.inAppMessageVisibility == Intercom.Visibility.VISIBLE } }
        driver.launch("https://learn.example.com/1/lm/2/learning_track/3")
        val row = driver.waitFor { driver.viewWithText(main.window.decorView, "1 certificate") }
        generateSequence<View>(row) { it.parent as? View }.first { it.isClickable }.performClick()
        driver.waitFor { main.currentModuleRouter?.currentScreen as? CertificateScreen }
        assertEquals(Intercom.Visibility.GONE, intercom.inAppMessageVisibility)
        main.onBackPressed()
        driver.waitFor { intercom.takeIf { it.inAppMessageVisibility == Intercom.Visibility.VISIBLE } }
    }
}
