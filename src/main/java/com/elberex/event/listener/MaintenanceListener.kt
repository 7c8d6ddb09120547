package com.elberex.event.listener

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.elberex.R
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventListener
import com.elberex.event.ServerErrorEvent
import com.elberex.event.ServerErrorInterceptor
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The server is under maintenance (error 1000): tells the user so, with the server's text when it
 * sent one. One alert at a time, however many calls fail meanwhile.
 */
class MaintenanceListener(private val activity: Activity) : AppEventListener {

    private var dialog: AlertDialog? = null

    override fun onEvent(event: AppEvent) {
        if (event !is ServerErrorEvent || event.code != ServerErrorInterceptor.MAINTENANCE) return
        if (dialog?.isShowing == true || activity.isFinishing) return
        dialog = MaterialAlertDialogBuilder(activity)
            .setMessage(event.message?.takeIf { it.isNotBlank() } ?: activity.getString(R.string.common_maintenance_1000_error))
            .setPositiveButton(android.R.string.ok) { dialogInterface, _ -> dialogInterface.dismiss() }
            .show()
    }
}
