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

    override fun getDateWithYY(time: Long): String = format("dd.MM.yy", time)

    fun getDateWithYYYY(timeStamp: Long): String = format("dd.MM.yyyy", timeStamp)

    /** "15:30, 14 December". */
    fun getDateWithTimeFirst(context: Context, time: Long): String = format("HH:mm, d MMMM", time)

    fun getDateWithTimeFirstShortMonth(context: Context, time: Long): String = format("HH:mm, d MMM", time)

    fun getDateWithTime(time: Long): String = format("d MMMM, HH:mm", time)

    fun getDateWithInTime(context: Context, time: Long): String = format("d MMMM yyyy, HH:mm", time)

    fun getDateWithInTimeAndSeparator(time: Long): String = format("dd.MM.yyyy | HH:mm", time)

    fun getDateWithInTimeWeekDayAndSeparator(time: Long): String = format("EE, dd.MM.yyyy | HH:mm", time)

    fun getDateWithWeekDayAndTime(time: Long): String = format("EEEE, d MMMM, HH:mm", time)

    fun getDateWithYear(context: Context, time: Long): String = format("d MMMM yyyy", time)

    fun getDateWithoutYear(context: Context, time: Long): String = format("d MMMM", time)

    fun getDateShortMonth(time: Long): String = format("d MMM", time)

    fun getDayAndMonth(time: Long): String = format("d MMMM", time)

    fun getTimeAndWeekDay(time: Long): String = format("HH:mm, EEEE", time)

    fun getWeekDay(time: Long): String = format("EEEE", time)

    fun getShortWeekDay(time: Long): String = format("EE", time)

    fun getDay(time: Long): String = format("d", time)

    fun getMonth(time: Long): String = format("MMMM", time)

    fun getYear(time: Long): String = format("yyyy", time)

    fun getMonthYear(time: Long): String = format("LLLL yyyy", time)

    fun getFormattedTimeInHourMinutesSeconds(millis: Long): String {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis)
        return String.format(locale, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
    }

    /** Whole days in a span of milliseconds. */
    fun countDays(millis: Long): Long = TimeUnit.MILLISECONDS.toDays(millis)

    /** "today", "yesterday", or the date, with the time of day. */
    fun getRelativeDateWithTime(context: Context, millis: Long): String =
        DateUtils.getRelativeDateTimeString(context, millis, DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0).toString()

    fun getRelativeDateWithoutDay(context: Context, millis: Long): String =
        DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString()

    fun isToday(time: Long): Boolean = DateUtils.isToday(TimeUnit.SECONDS.toMillis(time))

    fun isSameDay(first: Long, second: Long): Boolean {
        val a = Calendar.getInstance().apply { timeInMillis = TimeUnit.SECONDS.toMillis(first) }
        val b = Calendar.getInstance().apply { timeInMillis = TimeUnit.SECONDS.toMillis(second) }
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    }

    /** "1:05:30" style length of a span of milliseconds. */
    fun getDuration(millis: Long): String = DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(millis))
}
