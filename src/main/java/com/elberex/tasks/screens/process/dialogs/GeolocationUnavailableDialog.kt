/*
 * Shows an alert that the task cannot get the device location and offers a settings button that
 * opens either the system location settings or this app's details page. When settings are opened,
 * a one-shot lifecycle callback waits for the hosting activity to resume; the dialog then closes
 * and onRetryClick runs so the caller can check access again. The negative button and any cancel
 * both lead to onBackClick. When isRequired is true the dialog cannot be cancelled and the
 * negative button is labelled for leaving the task instead of returning to it.
 */
package com.elberex.tasks.screens.process.dialogs

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.elberex.common_utils.notification.Dialog
import com.elberex.tasks.R_2
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class GeolocationUnavailableDialog(
    private val isRequired: Boolean,
    private val isGpsDisabled: Boolean,
    private val onRetryClick: () -> Unit,
    private val onBackClick: () -> Unit,
) : Dialog() {
    override fun create(context: Context): android.app.Dialog {
        return MaterialAlertDialogBuilder(context)
            .setTitle(R_2.string.tasks_no_access_to_geoposition_text)
            .setMessage(R_2.string.tasks_access_to_geoposition_needed_text)
            .setPositiveButton(R_2.string.common_settings_button) { dialog, _ ->
                if (isGpsDisabled) {
                    // With GPS switched off the device-wide location switch is the problem, so the
                    // location source settings are opened rather than app permissions.
                    ContextCompat.startActivity(context, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), null)
                } else {
                    // Otherwise the app details page for this package is opened, where the
                    // location permission can be granted.
                    ContextCompat.startActivity(context, Intent().apply {
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        data = Uri.fromParts("package", context.packageName, null)
                    }, null)
                }
                (context as Activity).onResume {
                    dialog.dismiss()
                    onRetryClick()
                }
            }
            .setNegativeButton(if (isRequired) R_2.string.tasks_go_out_of_task_btn else R_2.string.tasks_back_to_task_execution_btn) { dialog, _ ->
                dialog.dismiss()
                onBackClick()
            }
            .setCancelable(!isRequired)
            .setOnCancelListener { onBackClick() }
            .create()
    }

    // Runs the block once the activity comes back to the foreground (e.g. returning from settings).
    fun Activity.onResume(block: () -> Unit) {
        val activity = this
        // The callback is registered on the whole Application, so every activity's events arrive
        // here and only the one that is identical to this activity counts.
        val onResumeListener = object : ActivityLifecycleCallbacksAdapter {
            override fun onActivityResumed(receivedActivity: Activity) {
                if (activity === receivedActivity) {
                    // Unregistering before running the block makes it fire on the first resume
                    // only.
                    activity.application.unregisterActivityLifecycleCallbacks(this)
                    block.invoke()
                }
            }

            // If the activity is destroyed before it resumes, the callback is removed and the
            // block never runs.
            override fun onActivityDestroyed(receivedActivity: Activity) {
                if (activity === receivedActivity) {
                    activity.application.unregisterActivityLifecycleCallbacks(this)
                }
            }
        }
        activity.application.registerActivityLifecycleCallbacks(onResumeListener)
    }

    /**
     * Empty default bodies let the listener above override only the two callbacks it needs.
     */
    interface ActivityLifecycleCallbacksAdapter : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
