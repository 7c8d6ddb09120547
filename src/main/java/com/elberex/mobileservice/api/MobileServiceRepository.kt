/*
 * Chooses the first available mobile-services backend, trying the Google one before the stub.
 */
package com.elberex.mobileservice.api

import android.content.Context
import com.elberex.mobileservice.gms.GoogleMobileService
import com.elberex.mobileservice.stub.StubMobileService

class MobileServiceRepository(context: Context) {

    private val sources: List<MobileService> = listOf(
            GoogleMobileService(context),
            StubMobileService()
    )

    private val service = lazy {
        // Checked once on first access and then cached; first throws if no source is available.
        sources.first { it.isAvailable }
    }

    val mobileService: MobileService
        get() = service.value

}
