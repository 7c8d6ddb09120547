package com.elberex.core.services.geolocation

import android.location.Location

/**
 * Where the device is, from the platform's location services.
 */
interface LocationService {

    /** The newest location the device knows, or null when there is none or it may not be read. */
    suspend fun getLocation(): Location?
}
