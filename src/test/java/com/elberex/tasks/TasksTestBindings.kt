package com.elberex.tasks

import android.content.Context
import android.location.Location
import com.elberex.core.di.annotations.UploadOkHttp
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.geolocation.LocationService
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton
import okhttp3.OkHttpClient

/**
 * What the shell's providers give the tasks module: the favorites, the device's location (a
 * fixed point, as a device would give) and the client files are uploaded with (the app's).
 */
class TasksTestBindings(private val context: Context) : DependencyContainer {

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

    @Provides
    @Singleton
    @UploadOkHttp
    fun provideUploadClient(client: OkHttpClient): OkHttpClient = client
}
