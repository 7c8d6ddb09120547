/*
 * Builds a bottom-sheet dialog that shows the given text rendered as markdown under a toolbar with
 * a close icon. The sheet is built before the markdown and the toolbar are wired, because both the
 * markdown callback and the navigation click dismiss that same dialog instance.
 */
package com.elberex.rating.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.elberex.common_utils.notification.Dialog
import com.elberex.core.toMarkDown
import com.elberex.core.dialogs.BaseBottomSheetDialog
import com.elberex.rating.R_2

class ConditionsDialog(
    private val text: String
) : Dialog() {
    override fun create(context: Context): android.app.Dialog {
        val view = LayoutInflater.from(context).inflate(R_2.layout.dialog_rating_conditions, null)
        val toolbar = view.findViewById<Toolbar>(R_2.id.custom_toolbar)
        val conditions = view.findViewById<TextView>(R_2.id.conditions)
        val dialog = BaseBottomSheetDialog.Builder(context)
            .view(view)
            .fullscreen(false)
            .closable(true)
            .behavior {
                this.isDraggable = false
            }.build()
        conditions.toMarkDown(text) {
            dialog.dismiss()
        }
        // Safe call: if the inflated layout has no custom_toolbar, the title and close icon are
        // skipped and the dialog still shows.
        toolbar?.apply {
            title = view.context.getString(R_2.string.achievements_rating_conditions_label)
            setNavigationIcon(R_2.drawable.ic_close)
            setNavigationOnClickListener {
                dialog.dismiss()
            }
        }

        return dialog
    }
}
