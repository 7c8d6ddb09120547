package com.elberex.core.screens.support_chooser

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.services.configuration.ConfigurationManager
import javax.inject.Inject

class TelegramAppLauncher @Inject constructor(
    private val configurationManager: ConfigurationManager
) : ExternalAppLauncher {

    override fun start(subject: String?, additionalInfo: Boolean, email: String?) {
        val app = BaseApp.getApplication() ?: return
        // This value is re-read on each start, so configuration changes apply without rebuilding
        // the launcher.
        val name = configurationManager.configuration.support?.telegram
        try {
            val emailIntent = Intent(Intent.ACTION_VIEW).apply {
                // The application context is used as the starter, so NEW_TASK is required.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                data = Uri.parse(TELEGRAM_URL + name)
            }
            app.startActivity(emailIntent)
        } catch (e: Exception) {
            // This path runs when no installed app resolves the tg scheme.
            e.printStackTrace()
            Toast.makeText(app, R_2.string.common_mes_app_not_install_hint_text, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {

        private const val TELEGRAM_URL = "tg://resolve?domain="
    }
}
