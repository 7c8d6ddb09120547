/*
 * Supplies the events module's repositories, managers, view models and network API to the
 * dependency injector through @Provides methods. Every method except eventsApi looks up its
 * constructor arguments from the application-wide assembly only when it runs. Providers may
 * therefore be declared in any order, and a dependency is resolved only when something asks for
 * it. The repositories, the calendar manager and the API are marked @Singleton, while the view
 * models carry no scope annotation. eventsApi instead receives NetworkApiFactory as a parameter
 * and builds the Retrofit interface from it.
 */
package com.elberex.events

import android.content.Context
import com.elberex.common.features.configuration.configuration_api.data.repository.SupportRepository
import com.elberex.core.app.BaseApp
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoritesCompoundProvider
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.utils.markdown.MarkdownFormatter
import com.elberex.events.data.api.EventsApi
import com.elberex.events.data.db.providers.DaysProvider
import com.elberex.events.data.db.providers.EventTypesProvider
import com.elberex.events.data.db.providers.EventsListProvider
import com.elberex.events.data.db.providers.EventsProvider
import com.elberex.events.data.db.providers.SessionsProvider
import com.elberex.events.data.repository.CalendarManager
import com.elberex.events.data.repository.CalendarRepository
import com.elberex.events.data.repository.EventsRepository
import com.elberex.events.data.repository.ZoomManager
import com.elberex.events.screens.calendar.EventsCalendarViewModel
import com.elberex.events.screens.calendar.day.CalendarDayViewModel
import com.elberex.events.screens.calendar.month.CalendarMonthViewModel
import com.elberex.events.screens.details.EventDetailsViewModel
import com.elberex.events.screens.home.EventsMainViewModel
import com.elberex.events.screens.home.list.EventsListViewModel
import com.elberex.events.services.EventsAnalyticService
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

class EventsDependencyContainer : DependencyContainer {

    /**
     * CalendarRepository combines the events API with the time handler, and as a singleton the
     * month and day view models below are handed the same instance.
     */
    @Singleton
    @Provides
    fun calendarRepository(): CalendarRepository =
        CalendarRepository(
            BaseApp
                .getApplication()
                .getAssembly().getInstance(EventsApi::class.java),

            BaseApp
                .getApplication()
                .getAssembly().getInstance(ElberexTimeHandler::class.java),
        )

    /**
     * The month and day calendar view models both depend on CalendarRepository, not on
     * EventsRepository.
     */
    @Provides
    fun calendarMonthViewModel(): CalendarMonthViewModel =
        CalendarMonthViewModel(
            BaseApp
                .getApplication()
                .getAssembly().getInstance(CalendarRepository::class.java)
        )

    @Provides
    fun calendarDayViewModel(): CalendarDayViewModel =
        CalendarDayViewModel(
            BaseApp
                .getApplication()
                .getAssembly().getInstance(CalendarRepository::class.java)
        )

    /**
     * Unlike the month and day view models, this one is built on EventsRepository.
     */
    @Provides
    fun eventsCalendarViewModel(): EventsCalendarViewModel =
        EventsCalendarViewModel(
            BaseApp
                .getApplication()
                .getAssembly().getInstance(EventsRepository::class.java)
        )

    /**
     * Besides events, the main screen needs IsNewEntityRepository and ModuleDescriptionProvider,
     * which this container does not provide itself and must already be registered in the assembly.
     */
    @Provides
    fun eventMainViewModel(): EventsMainViewModel =
        EventsMainViewModel(
            BaseApp.getApplication().getAssembly().getInstance(EventsRepository::class.java),
            BaseApp.getApplication().getAssembly().getInstance(IsNewEntityRepository::class.java),
            BaseApp.getApplication().getAssembly().getInstance(ModuleDescriptionProvider::class.java)
        )

    /**
     * The list view model adds FavoritesService to the events and is-new repositories.
     */
    @Provides
    fun eventListViewModel(): EventsListViewModel =
        EventsListViewModel(
            BaseApp
                .getApplication()
                .getAssembly().getInstance(EventsRepository::class.java),
            BaseApp
                .getApplication()
                .getAssembly().getInstance(FavoritesService::class.java),
            BaseApp
                .getApplication()
                .getAssembly().getInstance(IsNewEntityRepository::class.java)
        )


    /**
     * CalendarManager gets the application Context and a MarkdownFormatter, and being a singleton,
     * eventsRepository receives the same manager each time it is built.
     */
    @Singleton
    @Provides
    fun calendarManager(): CalendarManager =
        CalendarManager(
            BaseApp
                .getApplication()
                .getAssembly().getInstance(Context::class.java),
            BaseApp
                .getApplication()
                .getAssembly().getInstance(MarkdownFormatter::class.java)
        )


    /**
     * EventsRepository takes nine positional arguments in this order: the API, five database
     * providers, the calendar manager, the configuration manager and the favorites provider.
     */
    @Singleton
    @Provides
    fun eventsRepository(): EventsRepository =
        EventsRepository(
            BaseApp.getApplication().getAssembly().getInstance(EventsApi::class.java),
            BaseApp.getApplication().getAssembly().getInstance(EventsProvider::class.java),
            BaseApp.getApplication().getAssembly().getInstance(EventsListProvider::class.java),
            BaseApp.getApplication().getAssembly().getInstance(SessionsProvider::class.java),
            BaseApp.getApplication().getAssembly().getInstance(EventTypesProvider::class.java),
            BaseApp.getApplication().getAssembly().getInstance(DaysProvider::class.java),
            BaseApp.getApplication().getAssembly().getInstance(CalendarManager::class.java),
            BaseApp.getApplication().getAssembly().getInstance(ConfigurationManager::class.java),
            BaseApp.getApplication().getAssembly().getInstance(FavoritesCompoundProvider::class.java)
        )

    /**
     * The details view model gathers six services, among them the events repository, analytics,
     * support and favorites.
     */
    @Provides
    fun eventDetailsViewModel(): EventDetailsViewModel =
        EventDetailsViewModel(
            BaseApp.getApplication().getAssembly().getInstance(IsNewEntityRepository::class.java),
            BaseApp.getApplication().getAssembly().getInstance(EventsRepository::class.java),
            BaseApp.getApplication().getAssembly().getInstance(EventsAnalyticService::class.java),
            BaseApp.getApplication().getAssembly().getInstance(ZoomManager::class.java),
            BaseApp.getApplication().getAssembly().getInstance(SupportRepository::class.java),
            BaseApp.getApplication().getAssembly().getInstance(FavoritesService::class.java)
        )

    /**
     * The only provider with a parameter: the injector passes NetworkApiFactory, and the API is
     * built from that factory's Retrofit builder.
     */
    @Singleton
    @Provides
    fun eventsApi(apiFactory: NetworkApiFactory): EventsApi {
        // Retrofit's create generates the EventsApi implementation from the interface's
        // annotations.
        return apiFactory
            .retrofit
            .build()
            .create(EventsApi::class.java)
    }


}
