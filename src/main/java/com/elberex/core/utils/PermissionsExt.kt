package com.elberex.core.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import java.util.UUID

/**
 * Runs [onResult] with true when all [permissions] are granted, asking the user for the missing
 * ones first; false when any is refused or there is no activity to ask from.
 */
fun requestPermissions(activity: Activity?, permissions: Array<String>, onResult: (Boolean) -> Unit) {
    activity ?: return onResult(false)
    val missing = permissions.filter {
        ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
    }
    if (missing.isEmpty()) return onResult(true)
    val componentActivity = activity as? ComponentActivity ?: return onResult(false)
    var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
    launcher = componentActivity.activityResultRegistry.register(
        "permissions_" + UUID.randomUUID(),
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        launcher?.unregister()
        onResult(result.isNotEmpty() && result.values.all { it })
    }
    launcher.launch(missing.toTypedArray())
}

/** The same, asked from this activity. */
@JvmName("requestPermissionsFrom")
fun Activity.requestPermissions(permissions: Array<String>, onResult: (Boolean) -> Unit) =
    com.elberex.core.utils.requestPermissions(this, permissions, onResult)

/** The same, with the permissions listed one by one. */
@JvmName("requestPermissionsListed")
fun Activity.requestPermissions(vararg permissions: String, then: (Boolean) -> Unit) =
    com.elberex.core.utils.requestPermissions(this, arrayOf(*permissions), then)
