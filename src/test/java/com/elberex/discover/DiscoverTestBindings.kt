package com.elberex.discover

import android.content.Context
import com.elberex.core.data.db.CoreDaoProvider
import com.elberex.core.features.is_new.data.EventCountProvider
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.features.is_new.data.ProcessEventsProvider
import com.elberex.core.screens.comments.MessagesStringProvider
import com.elberex.core.services.analytics.AnalyticManager
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.services.time.TimeHandler
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/**
 * What the shell's providers give the discover module (ActivityDependencies and the app's
 * providers): its strings, the comments' strings, the time formatting, the new marks and the
 * analytics (no outside trackers here).
 */
class DiscoverTestBindings(private val context: Context) : DependencyContainer {

    @Provides
    @Singleton
    internal fun provideDiscoverStrings(): DiscoverStringProvider = DiscoverStringProvider(context)

    @Provides
    @Singleton
    fun provideMessagesStrings(): MessagesStringProvider = MessagesStringProvider(context)

    @Provides
    @Singleton
    fun provideTimeHandler(): ElberexTimeHandler = ElberexTimeHandler(context)

    @Provides
    @Singleton
    fun provideTimeHandlerApi(handler: ElberexTimeHandler): TimeHandler = handler

    @Provides
    @Singleton
    fun provideIsNew(dao: CoreDaoProvider): IsNewEntityRepository =
        IsNewEntityRepository(EventCountProvider(dao), ProcessEventsProvider(dao))

    @Provides
    @Singleton
    fun provideAnalytics(): AnalyticManager = AnalyticManager(emptyList())
}
