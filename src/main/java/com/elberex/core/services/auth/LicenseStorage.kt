/*
 * Keeps one flag in its own private preferences file. It reads false until setLicenseAccepted
 * stores true, and deleteConfig wipes the file so it reads false again.
 */
package com.elberex.core.services.auth

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Whether the license agreement was accepted on this device.
 */
@Singleton
class LicenseStorage @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences("license_storage", Context.MODE_PRIVATE)

    val isLicenseAccepted: Boolean
        get() = preferences.getBoolean(KEY_ACCEPTED, false)

    fun setLicenseAccepted() {
        // apply updates the in-memory value at once and writes to disk asynchronously.
        preferences.edit().putBoolean(KEY_ACCEPTED, true).apply()
    }

    fun deleteConfig() {
        preferences.edit().clear().apply()
    }

    private companion object {
        const val KEY_ACCEPTED = "license_accepted"
    }
}
