package com.elberex.tasks

import android.content.Context
import android.location.Location
import com.elberex.core.services.analytics.AnalyticManager
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.geolocation.LocationService
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.services.time.TimeHandler
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/**
 * What the shell's providers give the tasks module: the time formatting, the analytics (no outside
 * trackers here), the favorites and the device's location (a fixed point, as a device would give).
 */
class TasksTestBindings(private val context: Context) : DependencyContainer {

    @Provides
    @Singleton
    fun provideTimeHandler(): ElberexTimeHandler = ElberexTimeHandler(context)

    @Provides
    @Singleton
    fun provideTimeHandlerApi(handler: ElberexTimeHandler): TimeHandler = handler

    @Provides
    @Singleton
    fun provideAnalytics(): AnalyticManager = AnalyticManager(emptyList())

    @Provides
    @Singleton
    fun provideFavorites(): FavoritesService = FavoritesService()

    @Provides
    @Singleton
    fun provideLocation(): LocationService = object : LocationService {
        override suspend fun getLocation(): Location = Location("test").apply {
            latitude = 55.75
            longitude = 37.62
        }
    }
}
