/*
 * Builds a bottom sheet for an item that is still downloading, offering to pause it or remove it
 * from downloads. Both buttons feed one adapter callback, which matches on the button id and
 * reports the choice. It then closes the sheet through a lambda that is assigned right after
 * build.
 */
package com.elberex.core.dialogs.downloads

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.R_2
import com.elberex.core.dialogs.BaseBottomSheetDialog
import com.elberex.core.dialogs.adapter.DialogButtonAdapter
import com.elberex.core.visible

class DownloadingDialog(
    private val name: String,
    private val onPause: (pause: Boolean) -> Unit,
    private val onDelete: (delete: Boolean) -> Unit
) : Dialog() {
    override fun create(context: Context): android.app.Dialog {
        // Assigned once the dialog is built so a button click can close it.
        var dismissDialog: (() -> Unit)? = null

        val builder = BaseBottomSheetDialog.Builder(context)
        val buttons = mutableListOf<DialogButtonAdapter.Button>()

        // List order sets display order, so pause appears above remove; they are coloured as
        // positive and negative.
        buttons += DialogButtonAdapter.Button(
            ButtonPause,
            context.getString(R_2.string.common_downloads_pause_button),
            DialogButtonAdapter.Button.Type.Positive
        )

        buttons += DialogButtonAdapter.Button(
            ButtonDelete,
            context.getString(R_2.string.common_downloads_remove_from_downloads_button),
            DialogButtonAdapter.Button.Type.Negative
        )

        // Each tap calls exactly one of the two callbacks, always with true. Dismissing the sheet
        // without tapping calls neither.
        val adapter = DialogButtonAdapter(buttons) { button, _ ->
            when (button.id) {
                ButtonDelete -> onDelete(true)
                ButtonPause -> onPause(true)
            }

            dismissDialog?.invoke()
        }

        val view = LayoutInflater.from(context)
            .inflate(R_2.layout.dialog_bottom_sheet_question, null)

        val title = view.findViewById<TextView>(R_2.id.title)
        val subtitle = view.findViewById<TextView>(R_2.id.subtitle)
        val btnList = view.findViewById<RecyclerView>(R_2.id.list)

        // Unlike the delete sheet, this one uses the item name as the title and puts the fixed
        // warning text in the subtitle.
        title.text = name
        subtitle.text = context.getString(R_2.string.common_downloads_downloading_alert_text)
        subtitle.visible()

        btnList.layoutManager = LinearLayoutManager(context)
        btnList.adapter = adapter

        builder.view(view)
        builder.closable(true)
        val dialog = builder.build()
        dismissDialog = { dialog.dismiss() }

        return dialog
    }

    companion object {
        /**
         * These ids only need to be distinct within this dialog. ButtonDelete has the same value
         * as the delete sheet's constant.
         */
        const val ButtonPause = 2
        const val ButtonDelete = 1
    }

}
