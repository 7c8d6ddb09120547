/*
 * Turns finished or failed info and quality downloads into local notifications. The download
 * system calls onComplete or onError, and both keep only InfoDownloadable or QualityDownloadable
 * items. getNotificationInfo then maps the download type to a reminder element type and module
 * code, resolves a module configuration, and asks the SupportServicesStore reminder for that
 * element's title and url. A notification is added only when every lookup succeeds. Success and
 * error for one download both use the download id as the notification id.
 */
package com.elberex.services

import android.content.Context

import com.elberex.complain_api.data.NotificationRepository
import com.elberex.core.app.BaseApp
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.core.services.QualityDownloadable
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.ProgressListener
import com.elberex.info.data.downloadable.InfoDownloadable

internal class NotificationDownloadProgressListener(
    private val context: Context,
    private val configurationManager: ConfigurationManager,
    private val notificationRepository: NotificationRepository
) : ProgressListener {

    override fun onStart(downloadable: Downloadable?) {}

    override fun onStop(downloadable: Downloadable?) {}

    override fun onQueued(downloadable: Downloadable?) {}

    override fun onComplete(downloadable: Downloadable?) {
        downloadable ?: return
        // Any other downloadable kind produces no notification, even if its type string would map.
        if (downloadable !is InfoDownloadable && downloadable !is QualityDownloadable) return

        // A null here means some lookup in getNotificationInfo failed, so nothing is shown.
        val notificationInfo = getNotificationInfo(downloadable) ?: return

        // The success text embeds the reminder element's title, and tapping opens the reminder
        // element's url.
        notificationRepository.addNotification(
            notificationId = notificationInfo.id,
            title = context.getString(R.string.app_name),
            description = context.getString(R.string.pseudo_notification_description, notificationInfo.name),
            deepLink = notificationInfo.url,
            channelName = "default_channel"
        )
    }

    override fun onProgress(downloadable: Downloadable?, progress: Int) {}

    override fun onError(downloadable: Downloadable?, throwable: Throwable?) {
        downloadable ?: return
        if (downloadable !is InfoDownloadable && downloadable !is QualityDownloadable) return

        // The error text does not use the element name, but the reminder lookup must still succeed
        // to supply the url, so an unresolved element suppresses the error notice too.
        val notificationInfo = getNotificationInfo(downloadable) ?: return

        notificationRepository.addNotification(
            notificationId = notificationInfo.id,
            title = context.getString(R.string.app_name),
            description = context.getString(R.string.pseudo_notification_error_description),
            deepLink = notificationInfo.url,
            channelName = "default_channel"
        )
    }

    override fun onRemove(downloadable: Downloadable?) {}

    /**
     * Resolves the reminder element behind a download in steps that each return null on a miss.
     * Type string to element type and module code, then configuration, then reminder, then
     * element.
     */
    private fun getNotificationInfo(downloadable: Downloadable): NotificationInfo? {
        val downloadableId = downloadable.id

        // Maps the downloadable type to the reminder element type and its support module code
        val (elementType, moduleCode) = when (downloadable.type) {
            "interviews" -> "new_interview" to "evaluations"
            "tests" -> "new_test" to "evaluations"
            "info" -> if ((downloadable as? InfoDownloadable)?.isInteractive == true) {
                "new_interactive" to "infos"
            } else {
                "new_info" to "infos"
            }
            "info_material" -> "new_info_material" to "infos"
            "learning_programs" -> "program" to "learning_programs"
            else -> null to null
        }

        // An unknown type yields the null pair and ends the lookup here.
        elementType ?: return null
        moduleCode ?: return null

        // A QualityDownloadable first tries its own module id. A null result, or any other
        // downloadable, falls back to the support module for moduleCode, e.g. "tests" falls back
        // to "evaluations".
        var configuration = (downloadable as? QualityDownloadable)?.let {
            configurationManager.getModuleConfiguration(it.moduleId)
        }
        if (configuration == null) {
            configuration = configurationManager.getSupportModuleConfiguration(moduleCode) ?: return null
        }

        // The reminder is keyed by whichever configuration id was resolved above.
        val reminder = BaseApp.getApplication().assembly
            .getInstance(SupportServicesStore::class.java)
            .getReminder(configuration.id) ?: return null

        val newElementInfo = reminder.getObjectForType(elementType, downloadableId) ?: return null

        return NotificationInfo(
            id = downloadable.id,
            name = newElementInfo.title,
            url = newElementInfo.url
        )
    }

    /**
     * Carries the notification id, the text inserted into the success description, and the deep
     * link.
     */
    class NotificationInfo(val id: Int, val name: String, val url: String)
}
