/*
 * Builds a bottom-sheet dialog asking whether to delete content of the given size, with a delete
 * button and a cancel button. Tapping a button records its id and dismisses the dialog. The
 * dismiss listener then tells the callback whether delete was the recorded choice.
 */
package com.elberex.core.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.R_2
import com.elberex.core.dialogs.adapter.DialogButtonAdapter
import com.elberex.core.utils.FileSizeUtils

class RemoveAllContentDialog(private val sizeBytes: Long,
                             private val confirm: (confirmed: Boolean) -> Unit) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        // Both are captured by the lambdas below. dismiss stays null until the dialog is built, so
        // the click handler calls whatever closure has been assigned by the time a button is
        // tapped.
        var dismiss: (() -> Unit)? = null
        var selectedId: Int? = null

        val builder = CustomBottomSheetDialog.Builder(context)
        // The delete label fills its format argument with the readable size wrapped in
        // parentheses.
        val buttons = listOf(
                DialogButtonAdapter.Button(ButtonDelete,
                        context.getString(R_2.string.common_delete_s_button,
                                "(${FileSizeUtils.readableFileSizeAdvertised(sizeBytes)})"),
                        DialogButtonAdapter.Button.Type.Negative),
                DialogButtonAdapter.Button(ButtonCancel,
                        context.getString(R_2.string.common_cancel_button),
                        DialogButtonAdapter.Button.Type.Positive))
        val adapter = DialogButtonAdapter(buttons) { button, position ->
            selectedId = button.id
            dismiss?.invoke()
        }

        val view = LayoutInflater.from(context).inflate(R_2.layout.dialog_bottom_sheet_question, null)
        val title = view.findViewById<TextView>(R_2.id.title)
        val subtitle = view.findViewById<TextView>(R_2.id.subtitle)
        val list = view.findViewById<RecyclerView>(R_2.id.list)
        title.setText(R_2.string.profile_setting_language_third_screen_content_text)
        subtitle.setText(R_2.string.change_language_content_delete_request_text)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        builder.view(view)
        builder.closable(false)
        builder.cancelable(true)
        val dialog = builder.build()
        dismiss = {
            dialog.dismiss()
        }
        // Any dismissal with no delete tap reports false, because selectedId is then null or
        // ButtonCancel.
        dialog.setOnDismissListener {
            confirm(selectedId == ButtonDelete)
        }
        return dialog
    }

    companion object {
        /**
         * These ids let the dismiss listener tell which button was tapped, so they must stay
         * distinct.
         */
        const val ButtonDelete = 1
        const val ButtonCancel = 2
    }
}
