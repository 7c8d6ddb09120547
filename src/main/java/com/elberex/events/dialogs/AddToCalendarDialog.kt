/*
 * Builds a Material alert dialog that asks whether to add an event to the calendar, showing the
 * event name as its message; the positive button calls the caller's listener and the negative
 * button closes the dialog.
 */
package com.elberex.events.dialogs

import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.elberex.common_utils.notification.Dialog
import com.elberex.core.string
import com.elberex.events.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class AddToCalendarDialog(
  private val eventName: String?,
  private val listener: () -> Unit,
) : Dialog() {
  /**
   * The dialog is built first and then set up through its own setters inside apply, so the
   * returned object already carries the title, message and both buttons.
   */
  override fun create(context: Context): android.app.Dialog = MaterialAlertDialogBuilder(context).create().apply {
    setTitle(context.string(R.string.events_add_event_to_calendar_popup_title_text))
    setMessage(eventName)
    setButton(
      AlertDialog.BUTTON_POSITIVE,
      context.string(R.string.events_add_to_calendar_button),
    ) { _, _ -> listener() }
    setButton(
      AlertDialog.BUTTON_NEGATIVE,
      context.string(R.string.common_close_button),
    ) { dialog, _ -> dialog.dismiss() }
  }
}
