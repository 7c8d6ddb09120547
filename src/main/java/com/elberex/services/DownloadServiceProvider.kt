package com.elberex.services

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.elberex.core.app.BaseApp
import com.elberex.core.services.DownloadManager
import com.elberex.core.services.analytics.CoreAnalyticService
import com.elberex.downloadable.DownloadServiceBinder

/**
 * Gives the app's download service: [service] is the binder over the app's download queue (one
 * for the application, whichever provider is asked), and [init] binds [DownloadService] so the
 * downloads run in a service, then hands the binder to its callback.
 */
class DownloadServiceProvider(private val context: Context) {

    private val analyticService by lazy { DownloadServiceProviderCoreAnalyticServiceProvider() as CoreAnalyticService }

    val service: DownloadServiceBinder
        get() = synchronized(DownloadServiceProvider::class.java) {
            val app = BaseApp.getApplication()
            binder?.takeIf { it.first === app }?.second ?: DownloadServiceBinder(
                app.assembly.getInstance<DownloadManager>().downloadQueue
            ).also { binder = app to it }
        }

    /**
     * [onReady] runs once the service is connected; when the service cannot be bound it runs at
     * once, and the downloads go on in the app's process without the service.
     */
    fun init(onReady: (DownloadServiceBinder) -> Unit) {
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                onReady(binder as? DownloadServiceBinder ?: service)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                analyticService.sendDownloadServiceDisconnected(name?.className.orEmpty())
            }
        }
        val bound = try {
            context.bindService(Intent(context, DownloadService::class.java), connection, Context.BIND_AUTO_CREATE)
        } catch (t: Throwable) {
            analyticService.sendDownloadServiceInitError(t)
            return onReady(service)
        }
        if (!bound) {
            analyticService.sendDownloadServiceInitError(IllegalStateException("${DownloadService::class.java.name} is not bound"))
            onReady(service)
        }
    }

    companion object {
        /** The binder of the application (of the one the process runs). */
        private var binder: Pair<BaseApp, DownloadServiceBinder>? = null
    }
}
