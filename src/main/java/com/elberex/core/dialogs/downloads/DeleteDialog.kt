/*
 * Builds a bottom sheet that asks the user to confirm deleting one named item. It has a single
 * destructive button whose label includes the item's size. A click on the button reports the
 * deletion through a callback and then closes the sheet. The closing lambda is declared before the
 * dialog exists and is filled in right after build.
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
import com.elberex.core.app.BaseApp
import com.elberex.core.providers.StringProvider
import com.elberex.core.utils.FileSizeUtils
import com.elberex.core.visible

class DeleteDialog(
    private val name: String,
    private val size: Long,
    private val onDelete: (delete: Boolean) -> Unit
) : Dialog() {

    /**
     * Resolved from the application's assembly on first access, which happens when create formats
     * the size label.
     */
    private val stringProvider: StringProvider by lazy {
        BaseApp.getApplication().getAssembly().getInstance(StringProvider::class.java)
    }

    override fun create(context: Context): android.app.Dialog {
        // Assigned once the dialog is built so a button click can close it.
        var dismissDialog: (() -> Unit)? = null

        val builder = BaseBottomSheetDialog.Builder(context)
        val buttons = mutableListOf<DialogButtonAdapter.Button>()

        // The size is formatted with the provider's unit names, then substituted into the
        // localized label pattern.
        buttons += DialogButtonAdapter.Button(
            ButtonDelete,
            String.format(
                context.getString(R_2.string.common_delete_s_button),
                FileSizeUtils.readableFileSizeAdvertised(size, stringProvider.getSizeUnitList())
            ),
            DialogButtonAdapter.Button.Type.Negative
        )

        // onDelete is called, with true, only when the delete button is tapped. Closing the sheet
        // any other way never calls it.
        val adapter = DialogButtonAdapter(buttons) { button, _ ->
            when (button.id) {
                ButtonDelete -> onDelete(true)
            }

            dismissDialog?.invoke()
        }

        val view = LayoutInflater.from(context)
            .inflate(R_2.layout.dialog_bottom_sheet_question, null)

        val title = view.findViewById<TextView>(R_2.id.title)
        val subtitle = view.findViewById<TextView>(R_2.id.subtitle)
        val btnList = view.findViewById<RecyclerView>(R_2.id.list)

        title.text = context.getString(R_2.string.common_dialog_delete_material_title)
        subtitle.text = name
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
        const val ButtonDelete = 1
    }
}
