/*
 * Asks the user to confirm logging out and, on confirmation, fires a logout event on the app event
 * bus, sends a global broadcast, then records a logout analytics event. Both services are resolved
 * lazily from the application assembly, so they are looked up only when the user confirms.
 */
package com.elberex.view

import android.app.Activity
import android.content.Intent
import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.services.analytics.AuthAnalyticService
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class LogoutDialog {
    companion object {
        /**
         * The companion operator lets callers write LogoutDialog(activity) as if calling a
         * function.
         */
        operator fun invoke(context: Activity) {
            val appEventBus by lazy { BaseApp.getApplication().assembly.getInstance(AppEventBus::class.java)}
            val authAnalyticService by lazy { BaseApp.getApplication().assembly.getInstance(AuthAnalyticService::class.java)}

            MaterialAlertDialogBuilder(context)
                .setTitle(context.getString(R.string.user_exit_title))
                .setMessage(context.getString(R.string.user_exit_message))
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    appEventBus.fireEventOnUiThread(CoreEvents.Logout(true))
                    // A global broadcast on the "com.elberex.logout" action accompanies the bus
                    // event, reaching receivers registered for that action.
                    context.sendBroadcast(Intent("com.elberex.logout"))
                    // Runs after the bus event and broadcast, once for each confirmation.
                    authAnalyticService.sendLogoutEvent()
                }
                .apply {
                    // A null listener means Cancel only dismisses the dialog, with no logout
                    // effects.
                    setNegativeButton(android.R.string.cancel, null)
                    show()
                }
        }
    }
}
