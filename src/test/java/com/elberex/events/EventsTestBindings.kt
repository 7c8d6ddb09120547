package com.elberex.events

import android.content.Context
import com.elberex.common.features.configuration.configuration_api.data.repository.SupportModel
import com.elberex.common.features.configuration.configuration_api.data.repository.SupportRepository
import com.elberex.core.data.db.CoreDaoProvider
import com.elberex.core.features.is_new.data.EventCountProvider
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.features.is_new.data.ProcessEventsProvider
import com.elberex.core.services.analytics.AnalyticManager
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.services.time.TimeHandler
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/** What the shell's providers give the events module: the time formatting, the new marks, the
 * analytics (no outside trackers here) and the support contacts. */
class EventsTestBindings(private val context: Context) : DependencyContainer {

    @Provides
    @Singleton
    fun provideTimeHandler(): ElberexTimeHandler = ElberexTimeHandler(context)

    @Provides
    @Singleton
    fun provideTimeHandlerApi(handler: ElberexTimeHandler): TimeHandler = handler

    @Provides
    @Singleton
    fun provideSupport(): SupportRepository = object : SupportRepository {
        override suspend fun getSupport() = SupportModel("+7 800 000-00-00", "support@example.com", null, null)
    }

    @Provides
    @Singleton
    fun provideIsNew(dao: CoreDaoProvider): IsNewEntityRepository =
        IsNewEntityRepository(EventCountProvider(dao), ProcessEventsProvider(dao))

    @Provides
    @Singleton
    fun provideAnalytics(): AnalyticManager = AnalyticManager(emptyList())
}
