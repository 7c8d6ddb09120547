/*
 * Adds an event to the device calendar through the Android calendar content provider and returns
 * the new event's id. It first looks for a visible primary calendar and falls back to any visible
 * calendar, taking the lowest id. It then fills the event's times, location and a composed
 * description capped in length. After inserting the event, it inserts a reminder for the new event
 * id. It returns null when no calendar matches.
 */
package com.elberex.events.data.repository

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.provider.CalendarContract
import android.provider.CalendarContract.Events

import com.elberex.core.app.BaseApp
import com.elberex.core.quantityString
import com.elberex.core.removeMarkDownLinks
import com.elberex.core.utils.markdown.MarkdownFormatter
import com.elberex.events.R_2

import java.io.IOException
import java.util.Locale
import java.util.TimeZone

class CalendarManager(private val context: Context,
                      private val markdownFormatter: MarkdownFormatter) {
    companion object {
        /**
         * When the composed description exceeds this many characters, it is cut to this length and
         * the "more about" line is appended again, so the stored text can end up slightly longer.
         */
        const val CALENDAR_DESCRIPTION_MAX_LENGTH = 6000
    }

    /**
     * NONE sets no location unless confirmVisit is true.
     */
    enum class Type {
        NONE,
        ZOOM,
        ONLINE,
        OFFLINE
    }


    /**
     * startDate and endDate are seconds since the epoch; they are multiplied by 1000 because
     * DTSTART and DTEND take milliseconds.
     */
    @Throws(IOException::class)
    fun addEventToCalendar(type: Type, typeName: String, title: String, description: String, startDate: Int,
                           endDate: Int, confirmVisit: Boolean, address: String,
                           trainerName: String,
                           schedule: String,
                           link: String): String? {
        val projection = arrayOf(CalendarContract.Calendars._ID)
        var contentResolver = BaseApp.getApplication().contentResolver
        val timeZone = TimeZone.getDefault()
        // Run query
        var cur: Cursor? = null

        val uri = CalendarContract.Calendars.CONTENT_URI
        val selection = "visible = 1 AND isPrimary=1"
        val selectionArgs: Array<String>? = null
        // Ordering by ascending id makes moveToFirst pick the lowest matching calendar id.
        cur = contentResolver.query(uri, projection, selection, selectionArgs, CalendarContract.Calendars._ID + " ASC")

        // A null cursor skips the retry and falls through to the else branch, which returns null.
        if (cur != null && cur.count <= 0) {
            cur.close()
            cur = contentResolver.query(uri, projection, "visible = 1", selectionArgs, CalendarContract.Calendars._ID + " ASC")
        }

        if (cur != null && cur.moveToFirst()) {
            // Get the field values
            val calendarId = cur.getLong(0)

            var values = ContentValues()
            values.put(Events.DTSTART, startDate * 1000L)
            values.put(Events.DTEND, endDate * 1000L)
            values.put(Events.TITLE, title)

            when {
                // This branch is checked first, so confirmVisit puts the link in the location even
                // for OFFLINE or NONE events.
                type == Type.ZOOM || confirmVisit -> {
                    values.put(Events.EVENT_LOCATION, link)
                }
                type == Type.OFFLINE -> {
                    values.put(Events.EVENT_LOCATION, markdownFormatter.format(address).toString())
                }
                type == Type.ONLINE -> {
                    values.put(Events.EVENT_LOCATION, address.removeMarkDownLinks())
                }
            }



            val moreAbout = context.getString(R_2.string.events_more_about_event_text) + " " + link + "\n"

            val speakers = if (trainerName.isNotEmpty()) {
                // The speaker count is the number of commas plus one, so "A, B, C" gives 3 for the
                // plural form.
                val size = trainerName.filter {
                    it == ','
                }.length + 1

                context.quantityString(R_2.plurals.events_speakers_text, size, size) + " " +
                        markdownFormatter.format(trainerName).toString().replace("\n\n", "\n") + "\n\n"
            } else ""

            // Doubled newlines from the formatter are collapsed to single ones to keep the
            // description compact.
            val describe = markdownFormatter.format(description).toString().replace("\n\n", "\n") + "\n\n"
            val scheduleDescribe = markdownFormatter.format(schedule).toString().replace("\n\n", "\n").trim('\n')


            var fullLength = typeName + "\n" + moreAbout + "\n" + speakers + describe + scheduleDescribe

            if (fullLength.length > CALENDAR_DESCRIPTION_MAX_LENGTH) {
                // For example, a 6500-character text keeps its first 6000 characters, then "...
                // \n", then the link line.
                fullLength = fullLength.take(CALENDAR_DESCRIPTION_MAX_LENGTH) + "... \n" + moreAbout
            }

            values.put(Events.DESCRIPTION, fullLength)

            values.put(Events.CALENDAR_ID, calendarId)

            // The provider requires a time zone for timed events; the device's default zone is
            // used.
            values.put(Events.EVENT_TIMEZONE, timeZone.id)
            val newEventUri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)

            cur.close()

            // The provider returns a URI ending in the new row id, which is used both as the
            // reminder's event id and as the return value.
            val id = newEventUri?.lastPathSegment

            // Remind one day before the event
            val valuesReminder = ContentValues()
            valuesReminder.put(CalendarContract.Reminders.EVENT_ID, id)
            valuesReminder.put(CalendarContract.Reminders.MINUTES, 24 * 60)

            contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, valuesReminder)

            return id
        } else {
            cur?.close()
            return null
        }
    }
}
