package com.elberex.tasks.screens.process.dialogs

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.elberex.core.services.geolocation.LocationService
import com.elberex.core.utils.requestPermissions
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine

/** The device could not tell where it is. */
class GeolocationNotFoundException : Exception()

/**
 * Asks the user for access to the location when the app has none, then asks [locationService]
 * where the device is while [dialog] is shown, then closes the dialog and gives the location to
 * [onLocation], or the failure to [onError] (a [SecurityException] when access is refused).
 */
internal suspend fun Context.requestGeolocation(
    locationService: LocationService,
    dialog: DialogInterface,
    onLocation: suspend (GeolocationRequestDialog.Location) -> Unit,
    onError: (Throwable) -> Unit
) {
    val location = try {
        suspendCancellableCoroutine { asked ->
            requestPermissions(this as? Activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) { asked.resume(Unit) }
        }
        // Approximate access alone is enough.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw SecurityException()
        }
        locationService.getLocation()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        dialog.dismiss()
        onError(e)
        return
    }
    dialog.dismiss()
    if (location == null) {
        onError(GeolocationNotFoundException())
    } else {
        onLocation(GeolocationRequestDialog.Location(location.latitude, location.longitude))
    }
}
