package com.elberex.mobileservice.stub

import com.elberex.core.app.BaseApp
import com.elberex.core.services.analytics.AnalyticTracker
import com.elberex.core.services.analytics.LogcatAnalyticTracker
import com.elberex.core.services.analytics.Metric
import com.elberex.core.services.analytics.PerformanceTracker
import com.elberex.core.services.geolocation.LocationService
import com.elberex.mobileservice.api.MobileService
import com.elberex.mobileservice.gms.location.GmsGeoLocationService

/**
 * The mobile services of a device without a vendor platform: events go to the log, there is no
 * push, and the location is the platform's own.
 */
class StubMobileService : MobileService {

    override fun initialize() {}

    override val isAvailable: Boolean
        get() = true

    override val tracker: AnalyticTracker
        get() = LogcatAnalyticTracker()

    override val locationService: LocationService
        get() = GmsGeoLocationService(BaseApp.getApplication())

    override val performanceTracker: PerformanceTracker
        get() = object : PerformanceTracker {
            override fun startEvent(key: Metric, attrs: Map<String, Any>) {}
            override fun stopEvent(key: Metric, attrs: Map<String, Any>) {}
        }

    /** Without a push service there is no token to register. */
    override suspend fun sendPushToken(token: String?) {}
}
