package com.elberex.core.services.time

import android.content.Context
import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The app's [TimeHandler]: formats times (Unix seconds unless a name says otherwise) in the
 * language of the given context.
 */
open class ElberexTimeHandler(private val context: Context) : TimeHandler {

    /** The period a limit is counted in. */
    enum class Round { Day, Week, Month }

    private val locale: Locale
        get() = context.resources.configuration.locale ?: Locale.getDefault()

    private fun format(pattern: String, seconds: Long): String =
        SimpleDateFormat(pattern, locale).format(Date(TimeUnit.SECONDS.toMillis(seconds)))

    override fun getTime(): Long = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())

    override fun getFormattedDate(time: Long): String = format("dd.MM.yyyy", time)

    override fun getFormattedTime(time: Long): String = format("HH:mm", time)

    fun getFormattedTime(time: Int): String = getFormattedTime(time.toLong())

    override fun getDateWithYY(time: Long): String = format("dd.MM.yy", time)

    /** The time of day, e.g. "14:05". */
    fun getTime(context: Context, time: Long): String = getFormattedTime(time)

    fun getDateWithYYYY(timeStamp: Long): String = format("dd.MM.yyyy", timeStamp)

    /** The date of a time in milliseconds, e.g. "14.12.2026". */
    fun convertLongToDateString(millis: Long): String = getDateWithYYYY(TimeUnit.MILLISECONDS.toSeconds(millis))

    /** "15:30, 14 December". */
    fun getDateWithTimeFirst(context: Context, time: Long): String = format("HH:mm, d MMMM", time)

    fun getDateWithTimeFirstShortMonth(context: Context, time: Long): String = format("HH:mm, d MMM", time)

    fun getDateWithTime(time: Long): String = format("d MMMM, HH:mm", time)

    fun getDateWithInTime(context: Context, time: Long): String = format("d MMMM yyyy, HH:mm", time)

    fun getDateWithInTimeAndSeparator(time: Long): String = format("dd.MM.yyyy | HH:mm", time)

    fun getDateWithInTimeWeekDayAndSeparator(time: Long): String = format("EE, dd.MM.yyyy | HH:mm", time)

    fun getDateWithWeekDayAndTime(time: Long): String = format("EEEE, d MMMM, HH:mm", time)

    fun getDateWithWeekDayAndTime(time: Int): String = getDateWithWeekDayAndTime(time.toLong())

    fun getDateWithYear(context: Context, time: Long): String = format("d MMMM yyyy", time)

    fun getDateWithoutYear(context: Context, time: Long): String = format("d MMMM", time)

    fun getDateShortMonth(time: Long): String = format("d MMM", time)

    fun getDayAndMonth(time: Long): String = format("d MMMM", time)

    fun getTimeAndWeekDay(time: Long): String = format("HH:mm, EEEE", time)

    fun getTimeAndWeekDay(time: Int): String = getTimeAndWeekDay(time.toLong())

    /** "14 December", the date part of a deadline. */
    fun getDateWithDayAndMonth(time: Long): String = format("d MMMM", time)

    /** "14 December 2026". */
    fun getDate(context: Context, time: Int): String = format("d MMMM yyyy", time.toLong())

    /** How long until [time] (seconds), e.g. "in 5 hours" or "in 3 days". */
    fun getRelativeRemaningTime(time: Int): String = DateUtils.getRelativeTimeSpanString(
        TimeUnit.SECONDS.toMillis(time.toLong()), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS
    ).toString()

    fun getWeekDay(time: Long): String = format("EEEE", time)

    fun getShortWeekDay(time: Long): String = format("EE", time)

    /** The start of the day of [time] (seconds), in milliseconds. */
    fun getDay(time: Long): Long = Calendar.getInstance(locale).apply {
        timeInMillis = TimeUnit.SECONDS.toMillis(time)
        startOfDay()
    }.timeInMillis

    fun getMonth(time: Long): String = format("MMMM", time)

    fun getYear(time: Long): String = format("yyyy", time)

    fun getMonthYear(time: Long): String = format("LLLL yyyy", time)

    fun getFormattedTimeInHourMinutesSeconds(millis: Long): String {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis)
        return String.format(locale, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
    }

    /** Whole days in a span of milliseconds. */
    fun countDays(millis: Long): Long = TimeUnit.MILLISECONDS.toDays(millis)

    /** "today", "yesterday", or the date, with the time of day, of [time] (seconds). */
    fun getRelativeDateWithTime(context: Context, time: Long): String =
        DateUtils.getRelativeDateTimeString(context, TimeUnit.SECONDS.toMillis(time), DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0).toString()

    fun getRelativeDateWithoutDay(context: Context, time: Long): String =
        DateUtils.getRelativeTimeSpanString(TimeUnit.SECONDS.toMillis(time), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString()

    fun isToday(time: Long): Boolean = DateUtils.isToday(TimeUnit.SECONDS.toMillis(time))

    fun isSameDay(first: Long, second: Long): Boolean {
        val a = Calendar.getInstance().apply { timeInMillis = TimeUnit.SECONDS.toMillis(first) }
        val b = Calendar.getInstance().apply { timeInMillis = TimeUnit.SECONDS.toMillis(second) }
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    }

    /** "1:05:30" style length of a span of milliseconds. */
    fun getDuration(millis: Long): String = DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(millis))

    /** The start of the month [offset] months from the one of [time] (seconds). */
    fun getRelativeMonth(time: Int, offset: Int): Int = calendar(time).run {
        set(Calendar.DAY_OF_MONTH, 1)
        startOfDay()
        add(Calendar.MONTH, offset)
        seconds()
    }

    /** The seconds of the month that starts at [monthStart]: its first second until the next month's. */
    fun getMonthRange(monthStart: Int): IntRange =
        monthStart until calendar(monthStart).run { add(Calendar.MONTH, 1); seconds() }

    /** The start of the day [offset] days from the one of [time] (seconds). */
    fun getRelativeDay(time: Int, offset: Int): Int = calendar(time).run {
        startOfDay()
        add(Calendar.DAY_OF_MONTH, offset)
        seconds()
    }

    /** The seconds of the day of [time]: its first second until the next day's. */
    fun getDayRange(time: Int): IntRange {
        val start = getRelativeDay(time, 0)
        return start until getRelativeDay(start, 1)
    }

    fun getMonthYear(time: Int): String = getMonthYear(time.toLong())

    /** "14 December 2023". */
    fun getDateWithoutTime(time: Int): String = format("d MMMM yyyy", time.toLong())

    fun getMonthDaysCount(time: Int): Int = calendar(time).getActualMaximum(Calendar.DAY_OF_MONTH)

    /** The day of the week of [time], as Calendar.DAY_OF_WEEK: 1 for Sunday to 7 for Saturday. */
    fun getWeekDayNumber(time: Int): Int = calendar(time).get(Calendar.DAY_OF_WEEK)

    fun getWeekDayNumber(time: Long): Int = getWeekDayNumber(time.toInt())

    /** The day of the month of [time]. */
    fun getDayNumber(time: Int): Int = calendar(time).get(Calendar.DAY_OF_MONTH)

    /** "14 December". */
    fun getDayMonth(time: Long): String = format("d MMMM", time)

    /** "today", "tomorrow" or "yesterday", else the date with the day of the week, of [time] (seconds). */
    fun getRelativeDateWithDay(context: Context, time: Long): String =
        if (isNearToday(time)) relativeDay(time) else format("d MMMM, EEEE", time)

    /** The same, in the language of this handler's context. */
    fun getRelativeDateWithDay(time: Long): String = getRelativeDateWithDay(context, time)

    /** A span of [seconds] in whole days. */
    fun getRelativeCountDays(seconds: Long): Long = TimeUnit.SECONDS.toDays(seconds)

    /** The time left until the current day, week or month ends, e.g. "in 5 hours". */
    fun getRoundRemainingTime(round: Round): String {
        val end = Calendar.getInstance(locale).apply {
            startOfDay()
            when (round) {
                Round.Day -> add(Calendar.DAY_OF_YEAR, 1)
                Round.Week -> {
                    set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
                    add(Calendar.WEEK_OF_YEAR, 1)
                }
                Round.Month -> {
                    set(Calendar.DAY_OF_MONTH, 1)
                    add(Calendar.MONTH, 1)
                }
            }
        }
        return DateUtils.getRelativeTimeSpanString(
            end.timeInMillis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS
        ).toString()
    }

    /** "Today", "Tomorrow" or "Yesterday", else "Thu, 14 Dec", of [time] (seconds). */
    fun getRelativeDateShortMonthWeekDay(time: Int): String =
        if (isNearToday(time.toLong())) relativeDay(time.toLong()) else format("EE, d MMM", time.toLong())

    private fun isNearToday(time: Long): Boolean {
        val day = TimeUnit.DAYS.toSeconds(1)
        return isToday(time) || isToday(time - day) || isToday(time + day)
    }

    private fun relativeDay(time: Long): String = DateUtils.getRelativeTimeSpanString(
        TimeUnit.SECONDS.toMillis(time), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS
    ).toString()

    private fun calendar(time: Int): Calendar =
        Calendar.getInstance(locale).apply { timeInMillis = TimeUnit.SECONDS.toMillis(time.toLong()) }

    private fun Calendar.startOfDay() {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    private fun Calendar.seconds(): Int = TimeUnit.MILLISECONDS.toSeconds(timeInMillis).toInt()
}
