package com.elberex.services

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * The service the downloads run in while the app is bound to it; it hands out the binder over the
 * app's download queue.
 */
class DownloadService : Service() {

    override fun onBind(intent: Intent?): IBinder = DownloadServiceProvider(this).service
}
