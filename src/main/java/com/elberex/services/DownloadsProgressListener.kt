/*
 * Shows a single ongoing phone notification for the download in progress and cancels it when that
 * download stops, completes, fails or is removed; queued downloads change nothing. Start and
 * progress rebuild the notification under one fixed id, so each update replaces the previous one.
 * The title is the download's name from the download manager. It is cached in current for the
 * download it was looked up for, and start and hide clear that cache so the next download looks
 * its name up again.
 */
package com.elberex.services

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.elberex.core.app.BaseApp
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.services.DownloadManager
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.ProgressListener

/**
 * Shows the download in progress as a phone notification with its progress; the notification
 * goes when the download stops, ends, fails or is removed.
 */
class DownloadsProgressListener : ProgressListener {

    private val context by lazy { BaseApp.getApplication() }

    private val downloadManager by lazy { BaseApp.getApplication().assembly.getInstance<DownloadManager>() }

    /** The name of the item the notification shows, looked up once per download. */
    @Volatile
    private var current: Pair<Downloadable, String>? = null

    override fun onStart(downloadable: Downloadable?) {
        downloadable ?: return
        // Clearing the cache makes the first show look the name up afresh, even when the same item
        // ran before.
        current = null
        show(downloadable, 0)
    }

    override fun onStop(downloadable: Downloadable?) = hide()

    override fun onQueued(downloadable: Downloadable?) {}

    override fun onComplete(downloadable: Downloadable?) = hide()

    override fun onProgress(downloadable: Downloadable?, progress: Int) {
        downloadable ?: return
        show(downloadable, progress)
    }

    override fun onError(downloadable: Downloadable?, throwable: Throwable?) = hide()

    override fun onRemove(downloadable: Downloadable?) = hide()

    private fun nameOf(downloadable: Downloadable): String {
        // A cached name is reused only when both id and type match. Otherwise the manager is asked
        // and the cache replaced, so an item with no stored download caches an empty name.
        current?.let { (item, name) -> if (item.id == downloadable.id && item.type == downloadable.type) return name }
        val name = downloadManager.getDownload(EntityKey(downloadable.type, downloadable.id))?.name.orEmpty()
        current = downloadable to name
        return name
    }

    private fun show(downloadable: Downloadable, progress: Int) {
        // Without POST_NOTIFICATIONS granted nothing is shown.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return
        // The bar is clamped to 0..100, so -5 draws as 0 while the text shows the raw value. An
        // empty name falls back to the generic downloading title.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(nameOf(downloadable).ifEmpty { context.getString(R.string.services_downloading_title) })
            .setContentText(context.getString(R.string.services_download_progress_text, progress))
            .setProgress(100, progress.coerceIn(0, 100), false)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
    }

    private fun hide() {
        current = null
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
    }

    companion object {
        const val CHANNEL_ID = "default_channel"
        /** One notification for the download in progress; finished downloads get their own. */
        const val NOTIFICATION_ID = 0x646c
    }
}
