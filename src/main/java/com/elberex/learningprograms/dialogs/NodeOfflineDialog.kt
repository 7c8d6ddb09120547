/*
 * Shows a no-connection bottom sheet with a refresh button and reports at most one Action per
 * create call to the callback. Button is reported when the refresh button is tapped, and Dismiss
 * when the sheet closes any other way. A local copy of the callback is cleared after its first
 * use, so the dismissal that follows a button tap does not also report Dismiss.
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

class NodeOfflineDialog(
        private val action: (Action) -> Unit
) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        val view = LayoutInflater.from(context).inflate(R_2.layout.dialog_info_button, null)
        val icon: ImageView = view.findViewById(R_2.id.icon)
        val hide: View = view.findViewById(R_2.id.hide)
        val title: TextView = view.findViewById(R_2.id.title)
        val description: TextView = view.findViewById(R_2.id.description)
        val btnConfirm: ElberexCircleProgressButtonView = view.findViewById(R_2.id.btn_confirm)

        var dismissListener: (() -> Unit)? = null
        // A mutable copy of action so it can be set to null after the first report.
        var actionListener: ((Action) -> Unit)? = action

        icon.visibility = View.VISIBLE
        icon.setImageResource(R_2.drawable.ic_offline_secondary_40)

        btnConfirm.visibility = View.VISIBLE
        btnConfirm.text = context.getString(R_2.string.common_3g_connection_refresh_page_button)
        btnConfirm.showButton()
        // Clearing actionListener before dismissing means the dismiss listener finds it null and
        // sends no second Action.
        btnConfirm.setOnClickListener {
            actionListener?.invoke(Action.Button)
            actionListener = null
            dismissListener?.invoke()
        }

        title.visibility = View.VISIBLE
        title.text = context.getString(R_2.string.common_3g_connection_absent_alert_title)
        description.visibility = View.VISIBLE
        description.text = context.getString(R_2.string.common_3g_connection_absent_alert_recomend_text)

        // The hide view plays no part in this dialog.
        hide.visibility = View.GONE

        val dialog = BaseBottomSheetDialog.Builder(context)
                .view(view)
                .build()
        dismissListener = {
            dialog.dismiss()
        }

        // Runs on every dismissal, including the one triggered by the button, but by then
        // actionListener is null, so only non-button closings report Dismiss.
        dialog.setOnDismissListener {
            actionListener?.invoke(Action.Dismiss)
            actionListener = null
        }

        return dialog
    }

    enum class Action {
        Dismiss,
        Button
    }
}
