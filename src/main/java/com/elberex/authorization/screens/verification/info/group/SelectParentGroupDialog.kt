/*
 * Shows the given items as a list of positive buttons in a bottom sheet, one per item. A tap maps
 * the button back to its item by id, passes that item to the listener and closes the sheet. The
 * sheet is reached through a variable that is filled in only after the builder returns.
 */
package com.elberex.authorization.screens.verification.info.group

import android.content.Context
import android.view.LayoutInflater

import androidx.recyclerview.widget.RecyclerView

import com.elberex.common_utils.notification.Dialog
import com.elberex.core.R_2
import com.elberex.core.dialogs.BaseBottomSheetDialog
import com.elberex.core.dialogs.adapter.DialogButtonAdapter

class SelectParentGroupDialog(
    val items: List<Item>,
    val listener: (item: Item) -> Unit
) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        // Stays null until build returns, but the click lambda reads it only on a tap, after
        // assignment.
        var dialog: android.app.Dialog? = null
        val adapter = DialogButtonAdapter(items.map {
            DialogButtonAdapter.Button(it.id, it.title, DialogButtonAdapter.Button.Type.Positive)
        }) { button, _ ->
            items.firstOrNull { it.id == button.id }?.let {
                listener.invoke(it)
                dialog?.dismiss()
            }
        }
        val root = LayoutInflater.from(context).inflate(R_2.layout.dialog_quality_chooser, null)
        root.findViewById<RecyclerView>(R_2.id.list).adapter = adapter
        return BaseBottomSheetDialog.Builder(context)
            .view(root)
            .build().also { dialog = it }
    }

    class Item(val id: Int, val title: String)
}
