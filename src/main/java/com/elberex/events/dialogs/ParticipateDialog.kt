/*
 * Builds a Material alert dialog offering to sign up for an event, with the event name as the
 * message; the sign-up button runs the supplied listener and the skip button dismisses the dialog.
 */
package com.elberex.events.dialogs

import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.elberex.common_utils.notification.Dialog
import com.elberex.core.string
import com.elberex.events.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ParticipateDialog(
  private val eventName: String?,
  private val listener: () -> Unit,
) : Dialog() {
  /**
   * The title, message and buttons are set on the built dialog itself, not on the builder.
   */
  override fun create(context: Context): android.app.Dialog = MaterialAlertDialogBuilder(context).create().apply {
    setTitle(context.string(R.string.events_sign_up_to_participate_popup_title_text))
    setMessage(eventName)
    setButton(
      AlertDialog.BUTTON_POSITIVE,
      context.string(R.string.events_sign_up_button_text),
    ) { _, _ -> listener() }
    setButton(
      AlertDialog.BUTTON_NEGATIVE,
      context.string(R.string.common_skip_button),
    ) { dialog, _ -> dialog.dismiss() }
  }
}
