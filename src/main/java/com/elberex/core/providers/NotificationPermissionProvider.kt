package com.elberex.core.providers

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.elberex.keyvaluestore.KeyValueStore

/**
 * Whether the app may show notifications (the Android 13 permission and the system switch), and
 * asks for the permission once.
 */
class NotificationPermissionProvider(
    private val activity: Activity,
    private val keyValueStore: KeyValueStore
) {

    fun isNotificationPermissionGranted(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

    fun areNotificationEnabled(): Boolean = NotificationManagerCompat.from(activity).areNotificationsEnabled()

    /** Asks for the permission the first time only. */
    fun requestPermissionOnce() {
        if (isNotificationPermissionGranted() || keyValueStore.getBoolean(KEY_ASKED, false)) return
        keyValueStore.setBoolean(KEY_ASKED, true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_CODE)
        }
    }

    private companion object {
        const val KEY_ASKED = "notification_permission_asked"
        const val REQUEST_CODE = 4242
    }
}
