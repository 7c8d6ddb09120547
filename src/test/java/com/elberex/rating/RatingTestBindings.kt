package com.elberex.rating

import com.elberex.core.data.db.CoreDaoProvider
import com.elberex.core.features.is_new.data.EventCountProvider
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.features.is_new.data.ProcessEventsProvider
import com.elberex.core.services.analytics.AnalyticManager
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/** What the shell's providers give the rating and rewards screens: the new marks and the analytics (no outside trackers here). */
class RatingTestBindings : DependencyContainer {

    @Provides
    @Singleton
    fun provideIsNew(dao: CoreDaoProvider): IsNewEntityRepository =
        IsNewEntityRepository(EventCountProvider(dao), ProcessEventsProvider(dao))

    @Provides
    @Singleton
    fun provideAnalytics(): AnalyticManager = AnalyticManager(emptyList())
}
