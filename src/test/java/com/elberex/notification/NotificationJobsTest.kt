package com.elberex.notification

import android.Manifest
import android.app.NotificationManager
import com.elberex.core.app.BaseApp
import com.elberex.core.services.ServiceMessageHandler
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import com.elberex.testing.WholeAppTest

/**
 * Phone notifications: a push that comes while the app may not post notifications shows
 * nothing.
 */
class NotificationJobsTest : WholeAppTest() {

    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** A push as the messaging service hands it over. */
    private fun push(id: Int, body: String) = BaseApp.getApplication().provide<ServiceMessageHandler>()
        .onMessageReceived(System.currentTimeMillis(), mapOf("type" to "message", "title" to "Company news", "body" to body, "type_id" to "$id"))

    @Test
    fun aPushShowsNothingWithoutThePermission() {
        driver.startSignedIn()
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        push(42, "New VPN settings")
        // Allowed again, the next push is shown; the one before it never was.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        push(43, "The office is closed on Friday")
        driver.waitFor { notifications.getNotification(43) }
        assertNull(notifications.getNotification(42))
    }

    @Test
    fun aPushLinkingToTheCompanysHomeIsShown() {
        driver.startSignedIn()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        BaseApp.getApplication().provide<ServiceMessageHandler>().onMessageReceived(System.currentTimeMillis(), mapOf(
            "type" to "deeplink", "title" to "Company news", "body" to "Welcome back", "type_id" to "44", "deeplink" to "https://learn.example.com/1"))
        driver.waitFor { notifications.getNotification(44) }
    }
}
