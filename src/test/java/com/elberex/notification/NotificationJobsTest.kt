package com.elberex.notification

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import com.elberex.complain_api.data.NotificationRepository
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherActivity
import com.elberex.feature_api.FeatureDependencies
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import com.elberex.testing.WholeAppTest

/**
 * Phone notifications (S2): a notification opens its link through the launcher when tapped, and
 * nothing is shown without the permission.
 */
class NotificationJobsTest : WholeAppTest() {

    private val base get() = BaseApp.getApplication()
    private val manager get() = base.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun repository(): NotificationRepository {
        NotificationFeatureHolder.get(object : FeatureDependencies {})
        return base.provide<NotificationRepository>()
    }

    @Test
    fun notificationOpensItsLinkThroughTheLauncher() {
        shadowOf(base).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val repository = repository()
        repository.addChannel("default_channel", "Elberex")
        repository.addNotification(17, "Elberex", "A new message", "http://127.0.0.1/messages/3/news", "default_channel")

        val notification = shadowOf(manager).getNotification(17)
        assertNotNull(notification)
        assertEquals("A new message", shadowOf(notification).contentText)
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(LauncherActivity::class.java.name, opened.component?.className)
        assertEquals("http://127.0.0.1/messages/3/news", opened.dataString)

        repository.removeNotification(17)
        assertNull(shadowOf(manager).getNotification(17))
    }

    @Test
    fun nothingIsShownWithoutThePermission() {
        shadowOf(base).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        repository().addNotification(18, "Elberex", "A new message", null, "default_channel")
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }
}
