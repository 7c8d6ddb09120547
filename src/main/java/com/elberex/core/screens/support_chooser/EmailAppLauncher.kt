/*
 * Opens an email app to write to support by building an ACTION_SENDTO intent. The recipient comes
 * from the support configuration when the object is built, and it can be replaced through mailTo()
 * or the email argument of start(). When additionalInfo is true, the body is filled with the app
 * version, the Android release and SDK level, and the device name. If no app can take the intent,
 * a toast is shown instead.
 */
package com.elberex.core.screens.support_chooser

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.AppVersion
import com.elberex.core.services.configuration.ConfigurationManager
import javax.inject.Inject

class EmailAppLauncher @Inject constructor() : ExternalAppLauncher {

    /**
     * Both this and appVersion are looked up from the application's assembly at construction time,
     * so the injected constructor takes no parameters.
     */
    private val manager: ConfigurationManager = BaseApp
        .getApplication()
        .assembly
        .getInstance(ConfigurationManager::class.java)

    private val appVersion: String = BaseApp.getApplication().assembly.getNamedInstance(String::class.java, AppVersion::class.java)

    private var mailTo: String? = null

    init {
        // This is null when the configuration has no support section.
        mailTo = manager.configuration.support?.mail
    }

    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // The check is case-sensitive. Manufacturer "samsung" with model "SM-G991B" gives "Samsung
        // SM-G991B", and model "samsung X1" gives "Samsung X1" with no repeated brand.
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else {
            capitalize(manufacturer) + " " + model
        }
    }

    override fun start(subject: String?, additionalInfo: Boolean, email: String?) {
        // Without an application the call returns silently and shows no toast.
        val app = BaseApp.getApplication() ?: return
        if (email != null) {
            // The override stays stored, so later calls without an email still use this address.
            mailTo = email
        }
        try {
            val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                // A bare "mailto:" URI limits the choice to email handlers, and the recipients
                // travel in EXTRA_EMAIL.
                data = Uri.parse("mailto:")
                // The activity is started from the application context, which needs NEW_TASK.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo))
                putExtra(Intent.EXTRA_SUBJECT, subject)
                if (additionalInfo) {
                    putExtra(Intent.EXTRA_TEXT, userAdditionalInfo(app, appVersion))
                }
            }
            app.startActivity(emailIntent)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(app, R_2.string.common_not_installed_email_app, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * This setter returns the launcher so that start can be chained.
     */
    fun mailTo(mailTo: String?): EmailAppLauncher {
        this.mailTo = mailTo
        return this
    }

    private fun capitalize(str: String): String {
        if (str.isEmpty()) {
            return ""
        }
        val first = str[0]
        // Only the first character changes, so "pixel 7" becomes "Pixel 7" and "iPhone" becomes
        // "IPhone".
        return if (Character.isUpperCase(first)) {
            str
        } else {
            Character.toUpperCase(first).toString() + str.substring(1)
        }
    }

    private fun userAdditionalInfo(context: BaseApp, version: String): String {
        // The format string gets three arguments in order: the version, a text such as "14 (34)",
        // and the device name.
        val text = context.resources.getString(
            R_2.string.common_system_info_email,
            version,
            buildString { append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")") },
            getDeviceName()
        )
        return text
    }
}
