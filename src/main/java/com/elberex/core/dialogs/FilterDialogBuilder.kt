/*
 * Shows a multi-choice dialog that edits FilterItem.checked flags in place and reports the items
 * on save. A snapshot of the original flags lets the dismiss listener roll back edits when the
 * dialog closes without saving. On tablets the dialog is moved to the top-end corner.
 */
package com.elberex.core.dialogs

import android.content.Context
import android.view.Gravity
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.dp
import com.elberex.core.utils.DialogUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class FilterDialogBuilder(context: Context) {
    val context = context

    private val isTablet = BaseApp.application.assembly.getNamedInstance(
        Boolean::class.java,
        IsTablet::class.java
    )

    fun build(items: Array<FilterItem>, callback: (Array<FilterItem>) -> Unit) {
        // Snapshot taken before any toggle, indexed the same way as items.
        val oldValues = items.map { it.checked }

        var isAccept = false

        val names = Array(items.size) { "" }
        val checkedItems = BooleanArray(items.size)
        items.forEachIndexed { index, item ->
            names[index] = item.name
            checkedItems[index] = item.checked
        }

        val builder = MaterialAlertDialogBuilder(context)
                .setMultiChoiceItems(names, checkedItems) { _, which, checked ->
                    items[which].checked = checked
                }
                .setOnDismissListener {
                    // AlertDialog runs the button listener before dismissing, so after save
                    // isAccept is already true and the edits are kept.
                    if (!isAccept) {
                        for (index: Int in items.indices) {
                            items[index].checked = oldValues[index]!!
                        }
                    }
                }
                .setPositiveButton(R.string.common_save_button) { _, _ ->
                    isAccept = true

                    // Checking every item is stored as none checked: with three items all ticked,
                    // all three are cleared before the callback.
                    if (items.all { it.checked }) {
                        for (index: Int in items.indices) {
                            items[index].checked = false
                        }
                    }
                    callback(items)
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()

        if (isTablet) {
            DialogUtils.dialogToPositionWithGravity(builder, Gravity.END or Gravity.TOP, 0, context.dp(56f).toInt())
        }
    }
}
