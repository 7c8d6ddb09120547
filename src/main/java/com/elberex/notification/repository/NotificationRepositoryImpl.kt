/*
 * Posts and cancels the app's system notifications and manages their channels through
 * NotificationManagerCompat. addChannel creates a channel and returns its id, which callers pass
 * as channelId to addNotification. That method builds a notification whose tap opens the launcher
 * intent for the given url and posts it under the caller's id. removeNotification and clear cancel
 * one or all notifications, and removeChannel deletes a channel.
 */
package com.elberex.notification.repository

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.elberex.complain_api.data.NotificationRepository
import com.elberex.core.app.LauncherIntent
import com.elberex.core.pending_intent.PendingIntentCompat
import com.elberex.notifications.R

class NotificationRepositoryImpl(
    private val context: Context
) : NotificationRepository {

    override fun addNotification(id: Int, title: String, description: String, url: String?, channelId: String) {
        val intent = LauncherIntent(url)
        // The notification id doubles as the PendingIntent request code, so each id gets its own
        // intent. FLAG_UPDATE_CURRENT replaces the extras of an earlier intent with the same id.
        val activityIntent = PendingIntentCompat.getActivity(
            context,
            id,
            intent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notification = NotificationCompat.Builder(context, channelId)
            .setContentTitle(title)
            .setContentText(description)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(ContextCompat.getColor(context, R.color.secondary))
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true)
            .setContentIntent(activityIntent)
            .build()
        // Without POST_NOTIFICATIONS granted the built notification is dropped silently. With it,
        // posting under an existing id replaces that notification.
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            NotificationManagerCompat.from(context).notify(id, notification)
        }
    }

    override fun removeNotification(id: Int) {
        NotificationManagerCompat.from(context).cancel(id)
    }

    override fun addChannel(id: String, name: String): String {
        val channel = NotificationChannelCompat.Builder(id, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(name).build()
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.createNotificationChannel(channel)
        return id
    }

    override fun removeChannel(id: String) {
        NotificationManagerCompat.from(context).deleteNotificationChannel(id)
    }

    override fun clear() {
        NotificationManagerCompat.from(context).cancelAll()
    }
}
