/*
 * Opens the dialer with the number filled in rather than placing the call. additionalInfo and
 * email play no part in it.
 */
package com.elberex.core.screens.support_chooser

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import javax.inject.Inject

/**
 * Opens the phone app's dialer with the number given as the subject.
 */
class PhoneCallAppLauncher @Inject constructor() : ExternalAppLauncher {

    override fun start(subject: String?, additionalInfo: Boolean, email: String?) {
        val app = BaseApp.getApplication() ?: return
        // Only digits and '+' are kept, e.g. "+1 (555) 010-20" gives "+155501020". A null subject
        // gives an empty number.
        val phone = subject?.filter { it.isDigit() || it == '+' }.orEmpty()
        try {
            app.startActivity(Intent(Intent.ACTION_DIAL).apply {
                // NEW_TASK is needed because the application context, not an activity, starts the
                // intent.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                data = Uri.parse("tel:$phone")
            })
        } catch (e: Exception) {
            e.printStackTrace()
            // If no app can take the intent, a short notice is shown instead.
            Toast.makeText(app, R_2.string.common_phone_app_not_installed, Toast.LENGTH_SHORT).show()
        }
    }
}
