/*
 * Supplies, through a dependency container, one MobileServiceRepository and the services read from
 * its mobile service: an analytics manager, a performance manager, the location service, and the
 * push-token and init use cases built on the repository. The repository, analytics and performance
 * providers are singletons. The location service and both use cases are provided anew on each
 * injection.
 */
package com.elberex.dependencies

import android.content.Context
import com.elberex.core.services.analytics.AnalyticManager
import com.elberex.core.services.analytics.LogcatAnalyticTracker
import com.elberex.core.services.analytics.PerformanceManager
import com.elberex.core.services.geolocation.LocationService
import com.elberex.feather.Provides
import com.elberex.mobileservice.api.InitMobileServiceUseCase
import com.elberex.mobileservice.api.MobileServiceRepository
import com.elberex.mobileservice.api.SendPushTokenUseCase
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/**
 * The device's mobile services (the vendor's one, else the stub) and what the app reaches through
 * them: analytics, performance traces, location and the push token.
 */
class MobileServicesDependencyContainer {

    fun get(): DependencyContainer = object : DependencyContainer {

        @Provides
        @Singleton
        fun provideMobileServiceRepository(context: Context): MobileServiceRepository =
            MobileServiceRepository(context)

        /** Testers' builds also write every event to the log. */
        @Provides
        @Singleton
        fun provideAnalyticManager(repository: MobileServiceRepository): AnalyticManager {
            val trackers = mutableListOf(repository.mobileService.tracker)
            if (DebugCheckerProvider().isDebugForTesters()) trackers += LogcatAnalyticTracker()
            // distinctBy on the class keeps the first tracker of each class. If the service's
            // tracker is itself a LogcatAnalyticTracker, the appended one is dropped, so events
            // are not logged twice.
            return AnalyticManager(trackers.distinctBy { it.javaClass })
        }

        @Provides
        @Singleton
        fun providePerformanceManager(repository: MobileServiceRepository): PerformanceManager =
            PerformanceManager(listOf(repository.mobileService.performanceTracker))

        // This is not a singleton: every injection reads the location service from the
        // repository's mobile service again.
        @Provides
        fun provideLocationService(repository: MobileServiceRepository): LocationService =
            repository.mobileService.locationService

        @Provides
        fun provideSendPushTokenUseCase(repository: MobileServiceRepository): SendPushTokenUseCase =
            SendPushTokenUseCase(repository)

        @Provides
        fun provideInitMobileServiceUseCase(repository: MobileServiceRepository): InitMobileServiceUseCase =
            InitMobileServiceUseCase(repository)
    }
}
