/*
 * Replaces the device calendar's content provider in tests: every query returns one row holding
 * CALENDAR_ID, and each insert is recorded in the shared inserted list. Update and delete change
 * nothing and report zero rows.
 */
package com.elberex.events

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract

/** The device calendar for tests: one visible primary calendar, and what the app inserts. */
class FakeCalendarProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    /**
     * Projection, selection and sort are ignored, so any calendar lookup finds this one calendar.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf(CalendarContract.Calendars._ID)).apply { addRow(arrayOf<Any>(CALENDAR_ID)) }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // The values are copied, so later changes by the caller do not alter the record.
        inserted += uri.lastPathSegment.orEmpty() to ContentValues(values)
        // The returned URI ends in the running count: the first insert gives 1, the second 2.
        return Uri.withAppendedPath(uri, inserted.size.toString())
    }

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int = 0

    companion object {
        const val CALENDAR_ID = 5L
        /** Table ("events", "reminders") and values of each insert, in order. */
        val inserted = mutableListOf<Pair<String, ContentValues>>()
    }
}
