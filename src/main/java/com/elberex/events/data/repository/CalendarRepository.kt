/*
 * Serves the calendar screens as endless paged flows: page key 0 is the current month or the given
 * day, and each step of the key moves one month or one day. Each page loader queries EventsApi for
 * its time range, turns the nullable response fields into CalendarDayModel values and adds them to
 * cachedItems, which both flows share. When the request fails, the loader filters cachedItems by
 * the same range instead, so events seen earlier still appear. Month pages are laid out by
 * getDaysInMonth and getWeekDaysNames, and day pages by getEventsInDay, all using timeHandler for
 * calendar arithmetic on epoch seconds.
 */
package com.elberex.events.data.repository

import com.elberex.core.capitalize
import com.elberex.core.paging.PagedSource
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.events.data.api.CalendarResponse
import com.elberex.events.data.api.EventsApi
import com.elberex.events.data.models.CalendarDayUiModel
import com.elberex.events.data.models.CalendarMonthUiModel
import kotlinx.coroutines.flow.Flow
import kotlin.coroutines.cancellation.CancellationException

class CalendarRepository(
    private val api: EventsApi,
    val timeHandler: ElberexTimeHandler
) {

    /**
     * Fallback store shared by month and day pages. Entries added by day pages carry times already
     * clamped to their day.
     */
    private val cachedItems = mutableSetOf<CalendarDayModel>()

    /**
     * Keys have no bound either way: page -1 is the previous month and page 1 the next.
     */
    fun getMonthPageFlow(): Flow<PagedSource.ResultPage<Int, CalendarMonthUiModel>> {
        return PagedSource<Int, CalendarMonthUiModel>(initialKey = 0) { pageKey ->
            val monthStart =
                timeHandler.getRelativeMonth((System.currentTimeMillis() / 1000).toInt(), pageKey)
            val monthRange = timeHandler.getMonthRange(monthStart)
            // Any failure other than a cancelled coroutine lands in the catch block and falls
            // back to cached events.
            val days = try {
                api.getEventsByRange(from = monthRange.first, to = monthRange.last)
                    .success?.days
                    ?.map {
                        // Missing fields become 0 or an empty string, so every event yields a
                        // model even with partial data.
                        CalendarDayModel(
                            it.eventId ?: 0,
                            it.name ?: "",
                            it.startDate ?: 0,
                            it.endDate ?: 0,
                            it.color ?: ""
                        )
                    }
                    .orEmpty()
                    .also(cachedItems::addAll)
            } catch (throwable: Throwable) {
                // Cancellation is rethrown so that stopping the collector ends the load instead of
                // being served from the cache.
                if (throwable is CancellationException) throw throwable
                throwable.printStackTrace()
                // Fall back to previously loaded events touching this month
                cachedItems.filter { item ->
                    item.startDate in monthRange || item.endDate in monthRange
                }
            }
            // Each page holds exactly one month model.
            PagedSource.Page(
                items = mutableListOf(
                    CalendarMonthUiModel(
                        title = timeHandler.getMonthYear(monthStart),
                        weekDaysTitleList = getWeekDaysNames(),
                        days = getDaysInMonth(monthRange, days)
                    )
                ),
                next = pageKey + 1,
                prev = pageKey - 1
            )
        }.getFlow()
    }

    /**
     * Page 0 is the day containing date, and key n is n days after it.
     */
    fun getDayPageFlow(date: Int): Flow<PagedSource.ResultPage<Int, CalendarDayUiModel>> {
        return PagedSource<Int, CalendarDayUiModel>(initialKey = 0) { pageKey ->
            val day = timeHandler.getRelativeDay(date, pageKey)
            val dayRange = timeHandler.getDayRange(day)
            val days = try {
                api.getEventsByRange(from = dayRange.first, to = dayRange.last - 1)
                    .success?.days
                    ?.map {
                        val startDate = it.startDate ?: 0
                        val endDate = it.endDate ?: 0
                        // Clamp the event times to the bounds of the shown day
                        CalendarDayModel(
                            it.eventId ?: 0,
                            it.name ?: "",
                            if (startDate <= dayRange.first) {
                                dayRange.first
                            } else {
                                startDate
                            },
                            if (endDate >= dayRange.last) {
                                dayRange.last
                            } else {
                                endDate
                            },
                            it.color ?: ""
                        )
                    }
                    .orEmpty()
                    .also(cachedItems::addAll)
            } catch (throwable: Throwable) {
                if (throwable is CancellationException) throw throwable
                throwable.printStackTrace()
                // Unlike the month fallback, this also keeps events that start before the day and
                // end after it.
                cachedItems
                    .filter { item ->
                        item.startDate in dayRange
                                || item.endDate in dayRange
                                || item.startDate < dayRange.first && item.endDate > dayRange.last
                    }
            }
            PagedSource.Page(
                items = mutableListOf(
                    CalendarDayUiModel(
                        title = timeHandler.getDateWithoutTime(day),
                        isToday = (System.currentTimeMillis() / 1000).toInt() in dayRange,
                        items = getEventsInDay(days)
                    )
                ),
                next = pageKey + 1,
                prev = pageKey - 1
            )
        }.getFlow()
    }

    /**
     * One DayEvent per model, in input order, with title passed on as name.
     */
    private fun getEventsInDay(days: List<CalendarDayModel>): List<CalendarDayUiModel.DayEvent> {
        return days.map {
            CalendarDayUiModel.DayEvent(
                eventId = it.eventId,
                name = it.title,
                startDate = it.startDate,
                endDate = it.endDate,
                color = it.color
            )
        }
    }

    /**
     * Builds the month grid: one cell per day, preceded by blank cells that align the first day
     * with its week day column.
     */
    private fun getDaysInMonth(
        monthRange: IntRange,
        days: List<CalendarDayModel>
    ): List<CalendarMonthUiModel.Day> {
        val daysInMonth = timeHandler.getMonthDaysCount(monthRange.first)
        val firstDayOfWeek = timeHandler.getWeekDayNumber(monthRange.first)
        // -1 never equals a day index from 1..daysInMonth, so no cell is marked today when now
        // falls outside the month.
        val todayNumber = if ((System.currentTimeMillis() / 1000).toInt() in monthRange) {
            timeHandler.getDayNumber((System.currentTimeMillis() / 1000).toInt())
        } else {
            -1
        }
        val list = (1..daysInMonth)
            .map {
                // Day starts step by calendar days from the month's first second. With
                // 1-based day index 3 the start is two days after first.
                val currentDay = timeHandler.getRelativeDay(monthRange.first, it - 1)
                val nextDay = timeHandler.getRelativeDay(monthRange.first, it)
                // Half-open, so nextDay itself belongs to the following day.
                val currentDayRange = currentDay until nextDay
                // An event marks the day if it starts or ends within it, or covers it entirely
                val hasEvents = days.any {
                    val range = it.startDate..it.endDate
                    range.first in currentDayRange
                            || currentDay in range && nextDay in range
                            || range.last in currentDayRange
                }
                val isToday = todayNumber == it
                val weekDay = timeHandler.getWeekDayNumber(
                    currentDay
                )
                // Week day numbers 1 and 7 are the ones counted as weekend.
                val isWeekend = weekDay == 7 || weekDay == 1
                // The cell carries its label and the start second of its day.
                CalendarMonthUiModel.Day(
                    it.toString(),
                    timeHandler.getRelativeDay(monthRange.first, it - 1),
                    isToday = isToday,
                    isWeekend = isWeekend,
                    hasEvents = hasEvents
                )
            }
            .toMutableList()
        // Empty cells before the first day so the month starts on its week day column
        list.addAll(
            0, (1 until firstDayOfWeek).map {
                // Blank cells have no label, no timestamp and no flags.
                CalendarMonthUiModel.Day("", null, false, false, false)
            }
        )
        return list
    }

    private fun getWeekDaysNames(): List<String> {
        val first = ((System.currentTimeMillis() / 1000).toInt())
        // Steps back from now by as many days as today's week day number.
        val firstDayOfWeek = first - timeHandler.getWeekDayNumber(first) * 24 * 60 * 60L
        // Stepping forward 1 to 7 days from that point gives the names in order of week day
        // number, if that number rises by one per day. Example: today is number 3, so it = 1 lands
        // two days ago, on number 1.
        return (1..7).map {
            timeHandler
                .getShortWeekDay(firstDayOfWeek + (it * 24 * 60 * 60L))
                .capitalize()
        }
    }

}
