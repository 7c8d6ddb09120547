package com.elberex.tasks.screens.process.dialogs

import android.content.Context
import android.content.DialogInterface
import com.elberex.core.services.geolocation.LocationService

/** The device could not tell where it is. */
class GeolocationNotFoundException : Exception()

/**
 * Asks [locationService] where the device is while [dialog] is shown, then closes the dialog and
 * gives the location to [onLocation], or the failure to [onError].
 */
internal suspend fun Context.requestGeolocation(
    locationService: LocationService,
    dialog: DialogInterface,
    onLocation: suspend (GeolocationRequestDialog.Location) -> Unit,
    onError: (Throwable) -> Unit
) {
    val location = try {
        locationService.getLocation()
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
