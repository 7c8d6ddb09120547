package com.elberex.mobileservice.api

import com.elberex.core.services.analytics.AnalyticTracker
import com.elberex.core.services.analytics.PerformanceTracker
import com.elberex.core.services.geolocation.LocationService

/**
 * The services the device's vendor platform gives the app: analytics, performance traces,
 * location and push.
 */
interface MobileService {

    fun initialize()

    val isAvailable: Boolean

    val tracker: AnalyticTracker

    val locationService: LocationService

    val performanceTracker: PerformanceTracker

    /** Registers the push token with the backend; null means the platform's current token. */
    suspend fun sendPushToken(token: String?)
}
