/*
 * Builds a system-info text by filling one string resource with the app version, company id, OS
 * release with SDK level, device name and user login. The company id and version are fetched from
 * the app assembly once, at construction. The other values are read on every get call.
 */
package com.elberex.message_chat.data

import android.content.Context
import android.os.Build
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.di.annotations.AppVersion
import com.elberex.message_chat.MessageChatResources
import com.elberex.screens.android.di.AppContext
import java.util.Locale
import javax.inject.Inject

class DeviceInfoProvider @Inject constructor(
    @AppContext private val context: Context,
    private val userStorage: UserStorage
) {

    private val companyId = BaseApp.getApplication().assembly.getInstance(
        CompanyIdProvider::class.java
    ).get()
    private val appVersion = BaseApp.getApplication().assembly.getNamedInstance(String::class.java, AppVersion::class.java)

    /**
     * When the model already starts with the manufacturer, only the model is returned with its
     * first letter capitalized: "samsung X" from "samsung" gives "Samsung X". Otherwise
     * manufacturer "google" with model "Pixel 7" gives "Google Pixel 7".
     */
    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            model.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
        } else {
            manufacturer.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() } + " " + model
        }
    }

    fun get(): String {
        // Any Throwable is printed and an empty string is returned, so callers never get an
        // exception from this method.
        return try {
            val resources = context.resources
            resources.getString(
                MessageChatResources.string.messages_system_info_contact_us,
                appVersion,
                companyId.toString(),
                Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")",
                getDeviceName(),
                userStorage.user.login
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            ""
        }
    }
}
