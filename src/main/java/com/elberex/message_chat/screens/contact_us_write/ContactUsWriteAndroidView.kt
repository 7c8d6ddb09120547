/*
 * Renders the write-to-support form, which has a subject field that opens a single-choice topic
 * dialog and a free-text message field. It forwards field taps, the send menu item and hiding to
 * ContactUsWritePresenter. The presenter drives it back through the setters, the snackbar methods
 * and the enable/disable pair, which lock both fields while a send is in flight. Hiding always
 * hands the current texts to the presenter so it can keep a draft.
 */
package com.elberex.message_chat.screens.contact_us_write

import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.AppCompatEditText

import com.elberex.core.bind
import com.elberex.core.quantityString
import com.elberex.core.snackBar
import com.elberex.core.string
import com.elberex.message_chat.R_2
import com.elberex.screens.android.screen.base.AndroidView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import javax.inject.Inject

class ContactUsWriteAndroidView @Inject constructor() :
    AndroidView<ContactUsWritePresenter>(),
    View.OnClickListener {
    private val subjectView: AppCompatEditText by bind(this, R_2.id.subject)
    private val messageView: AppCompatEditText by bind(this, R_2.id.message)

    override fun getMenuResourceId(): Int = R_2.menu.message_contact_us_write
    override fun getTitle(): String = context.getString(R_2.string.messages_write_us_title_text)

    override fun getLayoutId(): Int = R_2.layout.screen_contact_us_write

    override fun bindView(view: View) {
        // Only the subject gets a click listener, because it acts as a picker; the message field
        // is typed into directly.
        subjectView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R_2.id.subject -> presenter.onSelectSubjectClick()
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem?): Boolean {
        when (menuItem?.itemId) {
            R_2.id.send -> {
                presenter.onSendClick(
                    subjectView.text.toString(),
                    messageView.text.toString()
                )
                // The keyboard is hidden on every send tap, even when the presenter rejects empty
                // input.
                hideKeyboard()
            }
        }
        return super.onMenuItemSelected(menuItem)
    }

    override fun hided() {
        super.hided()
        // Untrimmed texts are passed here; the presenter trims them before storing the draft.
        presenter.onHide(subjectView.text.toString(), messageView.text.toString())
        hideKeyboard()
    }

    fun setSubject(subject: String) {
        subjectView.setText(subject)
    }

    fun setMessage(message: String) {
        messageView.setText(message)
    }

    fun showSelectSubjectDialog(topics: Array<String>, lastSelected: Int) {
        // Holds the radio choice until Done is pressed; a lastSelected of -1 shows no item
        // checked, and Cancel discards any new choice.
        var lastChoice = lastSelected
        MaterialAlertDialogBuilder(context)
            .setTitle(R_2.string.messages_subject_title_text)
            .setSingleChoiceItems(topics, lastSelected) { _, which ->
                lastChoice = which
            }
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R_2.string.common_done_button) { _, _ ->
                if (lastChoice != -1) {
                    // If no choice was ever made, lastChoice stays -1 and Done does nothing.
                    // Otherwise the index goes along with the topic so that the dialog can reopen
                    // on it.
                    presenter.onSelectSubjectDialogClick(topics[lastChoice], lastChoice)
                }
            }.show()
    }

    fun showSubjectEmptyMessage() {
        showSnackBar(context.string(R_2.string.messages_choose_subject_error_text))
    }

    fun showBodyEmptyMessage() {
        showSnackBar(context.string(R_2.string.messages_enter_message_error_text))
    }

    fun showSuccessMessage(time: Int) {
        // time is used both to select the plural form and to fill its placeholder.
        showSnackBar(context.quantityString(R_2.plurals.messages_contact_us_auto_reply_answer_text, time, time))
    }

    private fun showSnackBar(message: String) {
        root.snackBar(message)
    }

    fun setInputEnabled() {
        subjectView.isEnabled = true
        messageView.isEnabled = true
        // Focusability is restored together with enabled so the message field can take touch focus
        // again after setInputDisabled.
        messageView.isFocusableInTouchMode = true
        messageView.isFocusable = true
    }

    fun setInputDisabled() {
        subjectView.isEnabled = false
        messageView.isFocusableInTouchMode = false
        messageView.isFocusable = false
        messageView.isEnabled = false
    }

    fun showError(error: Throwable) {
        error.printStackTrace()
        showSnackBar(context.string(R_2.string.common_no_internet_error_text))

    }

}
