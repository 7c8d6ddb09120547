/*
 * Opens the platform date picker preset to the current date and passes the picked date to onPick
 * as a zero-padded year-month-day string.
 */
package com.elberex.tasks.screens.process.dialogs

import android.app.DatePickerDialog
import android.content.Context
import com.elberex.common_utils.notification.Dialog
import java.util.Calendar

class FieldDateDialog(
    private val onPick: (date: String) -> Unit
) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        val calendar: Calendar = Calendar.getInstance()
        // The picker's month is zero-based, so picking month 2, day 5 gives "-03-05" after the
        // year.
        return DatePickerDialog(
            context,
            { _, year, month, dayOfMonth -> onPick(String.format("%d-%02d-%02d", year, month + 1, dayOfMonth)) },
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH])
    }
}
