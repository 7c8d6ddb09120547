/*
 * Builds a bottom-sheet dialog saying a material is unavailable, reusing a shared info-button
 * layout and filling in its icon, title, description and confirm button. The button's label
 * depends on hasUpdate. Tapping it runs the caller's action and then closes the sheet. The click
 * listener is set before the sheet exists, so it calls a nullable dismiss closure that is filled
 * in only after build returns.
 */
package com.elberex.learningprograms.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.elberex.common_utils.notification.Dialog
import com.elberex.core.dialogs.BaseBottomSheetDialog
import com.elberex.core.view.ElberexCircleProgressButtonView
import com.elberex.learning_programs.R_2

class NodeUnsupportedDialog(private val hasUpdate: Boolean, private val action: () -> Unit) : Dialog() {
    override fun create(context: Context): android.app.Dialog {
        val view = LayoutInflater.from(context).inflate(R_2.layout.dialog_info_button, null)
        val icon = view.findViewById<ImageView>(R_2.id.icon)
        val hide = view.findViewById<View>(R_2.id.hide)
        val title = view.findViewById<TextView>(R_2.id.title)
        val description = view.findViewById<TextView>(R_2.id.description)
        val confirmButton = view.findViewById<ElberexCircleProgressButtonView>(R_2.id.btn_confirm)

        // Assigned once the bottom sheet has been built
        var dismissAction: (() -> Unit)? = null

        icon.setVisibility(View.VISIBLE)
        icon.setImageResource(R_2.drawable.ic_stub_unsupported_material_round)

        confirmButton.setVisibility(View.VISIBLE)
        // When hasUpdate is true the button shows the download-app text; otherwise it shows the
        // plain acknowledgement text.
        confirmButton.setText(context.getString(if (hasUpdate) R_2.string.common_download_app_text else R_2.string.common_good_text))
        confirmButton.showButton()

        confirmButton.setOnClickListener {
            action.invoke()
            // The action always runs first; the dismiss only happens when the closure has been
            // assigned by then.
            dismissAction?.invoke()
        }

        title.setVisibility(View.VISIBLE)
        title.setText(context.getString(R_2.string.common_material_unavailable_error_text))

        description.setVisibility(View.VISIBLE)
        description.setText(context.getString(R_2.string.myresults_material_will_be_available_in_future_ver_alert_title))

        // The hide control is removed, so the confirm button is the only control the layout
        // offers.
        hide.setVisibility(View.GONE)

        val bottomSheet = BaseBottomSheetDialog.Builder(context)
                .view(view)
                .build()

        dismissAction = {
            bottomSheet.dismiss()
        }

        bottomSheet.setOnDismissListener { }

        return bottomSheet
    }
}
