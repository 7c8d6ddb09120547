package com.elberex.core.trash

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Odd flags kept for one-off workarounds: the build version whose "what's new" was last set up.
 */
@Singleton
class TrashCrutchStorage @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences("trash_crutch_storage", Context.MODE_PRIVATE)

    fun getVersionForShowWhatsNew(): String? = preferences.getString(KEY_WHATS_NEW_VERSION, null)

    fun setVersionForShowWhatsNew(version: String) {
        preferences.edit().putString(KEY_WHATS_NEW_VERSION, version).apply()
    }

    private companion object {
        const val KEY_WHATS_NEW_VERSION = "version_for_show_whats_new"
    }
}
