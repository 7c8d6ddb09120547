package com.elberex.tasks.data.api.response

/**
 * When the answer was started and where the user was when it was started and sent.
 */
class GeoLocationPostDto(
    val startTime: Long?,
    val startGeolocation: Geolocation?,
    val sendGeolocation: Geolocation?
) {
    class Geolocation(val lat: Double, val lng: Double)
}
