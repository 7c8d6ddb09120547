package com.elberex.mobileservice.gms.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.elberex.core.services.geolocation.LocationService

/**
 * The device's location from the platform (with Google services or without them): the newest fix
 * any enabled provider knows, if the app may read the location.
 */
class GmsGeoLocationService(private val context: Context) : LocationService {

    override suspend fun getLocation(): Location? {
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) return null
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return try {
            manager.getProviders(true)
                .mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
        } catch (exception: SecurityException) {
            null
        }
    }
}
