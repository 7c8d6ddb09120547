package com.elberex.core.screens.support_chooser

/**
 * Opens an outside app (mail, messenger, phone) to reach support or a person. [subject] is what
 * the app gets first (mail subject, phone number), [additionalInfo] adds the device and app
 * details, [email] overrides the configured address.
 */
interface ExternalAppLauncher {
    fun start(subject: String? = null, additionalInfo: Boolean = false, email: String? = null)
}
