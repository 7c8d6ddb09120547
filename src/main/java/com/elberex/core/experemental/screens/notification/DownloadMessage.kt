/*
 * Provides ready-made Message subclasses for download notifications. Download and Queue each add a
 * button that gets ProfileModuleLauncher from the application's assembly and opens the downloads
 * screen. Delete has no button. Unavailable takes its button label and callback from the caller.
 */
package com.elberex.core.experemental.screens.notification

import com.elberex.common_utils.notification.Message
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.screens.profile.ProfileModuleLauncher

class DownloadMessage {

    class Delete : Message.Resource(
        R_2.string.common_deleted_alert
    )

    class Download : Message.Resource(
        R_2.string.common_downloads_d_free_space_on_device_text,
        Message.Action.Resource(R_2.string.common_go_to_link_button, {
            /**
             * The launcher is looked up inside the lambda, so the lookup runs only when the button
             * is used, not when the message is built.
             */
            BaseApp.getApplication().getAssembly().getInstance(ProfileModuleLauncher::class.java).startDownloadsScreen()
        })
    )

    class Queue : Message.Resource(
        R_2.string.common_downloads_added_to_download_queue_alert, Message.Action.Resource(
            R_2.string.common_go_to_link_button, {
                BaseApp.getApplication().getAssembly().getInstance(ProfileModuleLauncher::class.java).startDownloadsScreen()
            })
    )

    /**
     * The caller's action is wrapped in a new lambda, so it runs only when the button is
     * triggered, never when the message is created.
     */
    class Unavailable(
        stringIdAction: Int,
        action: () -> Unit
    ) : Message.Resource(
        R_2.string.common_downloads_material_unavailable_error, Message.Action.Resource(
            stringIdAction,
            { action() })
    )
}
