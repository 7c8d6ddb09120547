/*
 * Of all app events, only a ServerErrorEvent with the company-unavailable code acts here. It shows
 * one alert at a time on the activity, which the user cannot cancel. Pressing OK sends Logout
 * through the application's event bus.
 */
package com.elberex.event.listener

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.elberex.R
import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.event.ServerErrorEvent
import com.elberex.event.ServerErrorInterceptor
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The user's company is disabled (error 2002): the user is told so and, on OK, signed out; the
 * app then starts again on the splash.
 */
class CompanyDisabledListener(private val activity: Activity) : AppEventListener {

    /**
     * Kept so that repeated 2002 errors from parallel calls stack no extra alerts while this one
     * is open.
     */
    private var dialog: AlertDialog? = null

    override fun onEvent(event: AppEvent) {
        if (event !is ServerErrorEvent || event.code != ServerErrorInterceptor.COMPANY_UNAVAILABLE) return
        if (dialog?.isShowing == true || activity.isFinishing) return
        dialog = MaterialAlertDialogBuilder(activity)
            .setMessage(R.string.common_company_unavailable_2002_error)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                dialogInterface.dismiss()
                // Sign-out goes through the app-wide bus rather than this activity, so whatever
                // listens for Logout handles it.
                BaseApp.getApplication().appEventBus.fireEventOnUiThread(CoreEvents.Logout())
            }
            .show()
    }
}
