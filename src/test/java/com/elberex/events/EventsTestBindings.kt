package com.elberex.events

import android.content.Context
import com.elberex.common.features.configuration.configuration_api.data.repository.SupportModel
import com.elberex.common.features.configuration.configuration_api.data.repository.SupportRepository
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/** What the shell's providers give the events module: the support contacts. */
class EventsTestBindings(private val context: Context) : DependencyContainer {

    @Provides
    @Singleton
    fun provideSupport(): SupportRepository = object : SupportRepository {
        override suspend fun getSupport() = SupportModel("+7 800 000-00-00", "support@example.com", null, null)
    }
}
