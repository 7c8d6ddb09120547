package com.elberex.core.utils

import android.os.Build
import com.elberex.core.di.annotations.AppVersion
import javax.inject.Inject

/**
 * The User-Agent the app sends: app name and version, Android version and device.
 */
class UserAgentProvider @Inject constructor(@AppVersion private val appVersion: String) {
    fun get(): String = "Elberex/$appVersion (Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER} ${Build.MODEL})"
}
