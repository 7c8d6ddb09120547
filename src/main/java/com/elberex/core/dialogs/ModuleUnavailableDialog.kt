package com.elberex.core.dialogs

import android.content.Context
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.R
import com.elberex.core.app.RestartIntent
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ModuleUnavailableDialog : Dialog() {
    /**
     * Produces a dialog reporting the module as unavailable. Pressing OK and cancelling (back or
     * an outside tap) both dismiss it and start the activity from RestartIntent, so both exits
     * lead to that step.
     */
    override fun create(context: Context): android.app.Dialog =
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.common_restart_settings_change_alert_title)
            .setMessage(R.string.common_module_unavailable_1006_error)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                context.startActivity(RestartIntent())
            }
            .setOnCancelListener {
                it.dismiss()
                context.startActivity(RestartIntent())
            }
            .create()

}
