/*
 * Maps navigation requests of the events module to screens and turns an incoming deeplink into an
 * initial sequence of screens. Companion factory methods convert deeplink categories and calendar
 * modes into the nested LegacyNavigation classes. navigate() then translates those into screen
 * arguments: the main screen is set as root, while the filter, details and calendar screens are
 * pushed with forward. start() parses the deeplink with the parser field and queues screens
 * through addScreenToBuffer, putting the home screen first in both of its branches. Navigations it
 * does not recognise fall through to BaseRouter.
 */
package com.elberex.events

import com.elberex.common_utils.navigation.LegacyNavigation
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Message
import com.elberex.core.app.BaseApp
import com.elberex.core.parser.Deeplink
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.providers.filter.data.UnionFilter
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.filter.FilterScreen
import com.elberex.core.screens.filter.FilterScreenArguments
import com.elberex.core.showMessage
import com.elberex.events.data.models.CalendarTab
import com.elberex.events.data.models.EventTab
import com.elberex.events.deeplinks.EventCalendar
import com.elberex.events.deeplinks.EventCategory
import com.elberex.events.deeplinks.EventsFormatter
import com.elberex.events.deeplinks.EventsFormatterArguments
import com.elberex.events.deeplinks.EventsParser
import com.elberex.events.screens.calendar.EventsCalendarScreen
import com.elberex.events.screens.details.EventDetailsScreen
import com.elberex.events.screens.home.EventsMainScreen
import com.elberex.modules.ModuleArguments
import com.elberex.modules.ModuleManager
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.routing.ScreenRouterState
import javax.inject.Inject

/**
 * Класс для осуществления перехода между экранами.
 * При добавлении нового экрана необходимо также добавить логику, обрабатывающую переход на этот экран.
 */
class EventsRouter @Inject constructor(
    router: Router<Screen<*, *, *, *, *>>,
) : BaseRouter(router) {

    /**
     * Used by start() to turn a deeplink into a category, a calendar mode and an event id; a null
     * result is handled like a missing deeplink.
     */
    private val parser: EventsParser = EventsParser()

    /**
     * tab may be null, in which case navigate() passes a null EventTab to the main screen; the
     * companion factory never produces a null tab.
     */
    class ToEventMainScreen(val tab: Tab?) : LegacyNavigation() {
        // The tab classes hold no data and are matched by type with is, so creating a new instance
        // per navigation is enough.
        sealed class Tab {
            class Assigned : Tab()
            class Available : Tab()
            class Completed : Tab()
        }
    }

    class ToEventDetailsScreen(val id: Int) : LegacyNavigation()

    class ToEventCalendarScreen(val tab: Tab) : LegacyNavigation() {
        /**
         * date is handed unchanged to CalendarTab; the companion factory fills it with epoch
         * seconds when the caller has none.
         */
        sealed class Tab(val date: Int) {
            class Day(date: Int) : Tab(date)
            class Month(date: Int) : Tab(date)
        }
    }

    /**
     * Carries the filter controller straight into FilterScreenArguments.
     */
    class ToEventsFilterScreen(val filter: FilterController<UnionFilter>) : LegacyNavigation()

    companion object {
        /**
         * Assigned, Available and Completed map one to one; null or any other category falls back
         * to the Assigned tab.
         */
        fun toEventMainScreen(tab: EventCategory?) =
            ToEventMainScreen(
                when (tab) {
                    EventCategory.Assigned -> ToEventMainScreen.Tab.Assigned()
                    EventCategory.Available -> ToEventMainScreen.Tab.Available()
                    EventCategory.Completed -> ToEventMainScreen.Tab.Completed()
                    else -> ToEventMainScreen.Tab.Assigned()
                }
            )

        fun toEventDetailsScreen(id: Int) = ToEventDetailsScreen(id)

        // Without a date the current time in seconds is used
        fun toEventCalendarScreen(tab: EventCalendar?, date: Int?) =
            ToEventCalendarScreen(
                when (tab) {
                    // Only Day opens the day tab; null, Disabled or any other mode opens the month
                    // tab. For example, 1234567 ms since the epoch becomes date 1234.
                    EventCalendar.Day -> ToEventCalendarScreen.Tab.Day(
                        date ?: (System.currentTimeMillis() / 1000).toInt()
                    )
                    else -> ToEventCalendarScreen.Tab.Month(
                        date ?: (System.currentTimeMillis() / 1000).toInt()
                    )
                }
            )
    }

    /**
     * For a parsed deeplink, up to three screens are queued in this order: home with the parsed
     * category, then details when an event id is present, then the calendar when a mode other than
     * Disabled is set. The calendar always opens at the current time because no date is passed.
     * The ?: branch runs only when the deeplink is null or parsing returns null, and it queues
     * home with no category, which resolves to the Assigned tab.
     */
    override fun start(deeplink: Deeplink?) {
        deeplink
            ?.let(parser::parse)
            ?.also {
                addScreenToBuffer {
                    startHomeScreen(it.category)
                    if (it.calendar == EventCalendar.Disabled) {
                        // A Disabled calendar still opens the home screen, and the
                        // section-unavailable message is shown on whatever screen is current once
                        // home has been started.
                        currentScreen.view.showMessage(
                            Message.Resource(R.string.common_section_unavailable_stub_title)
                        )
                    }
                }
                it.eventId?.let { addScreenToBuffer { navigate(toEventDetailsScreen(it)) } }

                // Disabled and null both skip the calendar screen; Disabled has already produced
                // the message above.
                when (it.calendar) {
                    EventCalendar.Disabled -> {}
                    null -> {}
                    else -> {
                        addScreenToBuffer { navigate(toEventCalendarScreen(it.calendar, null)) }
                    }
                }
            }
            ?: kotlin.run {
                addScreenToBuffer { startHomeScreen(null) }
            }
    }

    override fun handleArguments(arguments: ModuleArguments?) {
        // EventsFeatureApi is requested from the assembly before the base handling runs; the
        // returned instance is not kept.
        BaseApp.getApplication().getAssembly().getInstance(EventsFeatureApi::class.java)

        super.handleArguments(arguments)
    }

    private fun startHomeScreen(category: EventCategory?) {
        navigate(
            toEventMainScreen(category)
        )
    }

    private fun startCalendarScreen(calendar: EventCalendar?, date: Int?) {
        navigate(
            toEventCalendarScreen(calendar, date)
        )
    }

    override fun navigate(navigation: Navigation) {
        when (navigation) {
            is ToEventMainScreen -> {
                // A null tab stays null here and reaches EventsMainScreen.Arguments unchanged.
                val tab = when (navigation.tab) {
                    is ToEventMainScreen.Tab.Assigned -> EventTab.Assigned
                    is ToEventMainScreen.Tab.Available -> EventTab.Available
                    is ToEventMainScreen.Tab.Completed -> EventTab.Completed
                    null -> null
                }

                // Only this branch uses setRoot; every other screen handled here goes through
                // forward.
                setRoot(EventsMainScreen::class.java, EventsMainScreen.Arguments(tab = tab))
            }

            is ToEventsFilterScreen -> {
                forward(
                    FilterScreen::class.java,
                    FilterScreenArguments(navigation.filter)
                )
            }

            is ToEventDetailsScreen -> {
                // onShare builds the event's web URL only when invoked, reading module.id at that
                // moment, and it always uses the Assigned category whichever tab the event was
                // opened from.
                forward(
                    EventDetailsScreen::class.java, EventDetailsScreen.Arguments(
                        id = navigation.id,
                        onShare = {
                            EventsFormatter().formatWebUrl(
                                EventsFormatterArguments(
                                    moduleId = module.id,
                                    category = EventCategory.Assigned,
                                    eventId = navigation.id,
                                )
                            )
                        }
                    )
                )
            }

            is ToEventCalendarScreen -> {
                // Day keeps its date in CalendarTab.Day and any other tab becomes
                // CalendarTab.Month; when invoked, toAvailable formats a link to the Available
                // category with no event id and hands it to ModuleManager.replace.
                forward(
                    EventsCalendarScreen::class.java, EventsCalendarScreen.Arguments(
                        tab = when (navigation.tab) {
                            is ToEventCalendarScreen.Tab.Day -> CalendarTab.Day(date = navigation.tab.date)
                            else -> CalendarTab.Month(date = navigation.tab.date)
                        },
                        toAvailable = {
                            val eventsWebUrlFormatter = EventsFormatter()
                            val url = eventsWebUrlFormatter
                                .format(
                                    EventsFormatterArguments(
                                        module.id,
                                        EventCategory.Available,
                                        null,
                                        null,
                                        false
                                    )
                                )

                            BaseApp.getApplication().getAssembly().getInstance(ModuleManager::class.java)
                                .replace(url)

                        }
                    )
                )
            }

            else -> super.navigate(navigation)
        }
    }

    /**
     * Every routing decision here is rebuilt from the deeplink or from navigation objects, so no
     * ScreenRouterState is produced.
     */
    override fun createState(): ScreenRouterState? {
        return null
    }

}
