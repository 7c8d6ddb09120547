/*
 * Shows a bottom sheet that cannot be closed by the user, with one complain control that runs the
 * caller's action and then closes the sheet.
 */
package com.elberex.learningprograms.screens.reviews.action_review_dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.dialogs.CustomBottomSheetDialog
import com.elberex.learning_programs.R_2

class ActionReviewDialog(private val actionListener: () -> Unit) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        val layoutInflater = LayoutInflater.from(context)

        // Stays null until build() returns and the also block fills it in, so a click that came
        // before that would run the action without dismissing.
        var dismiss: (() -> Unit)? = null

        val view = layoutInflater.inflate(R_2.layout.dialog_action_review, null)

        view.findViewById<View>(R_2.id.complain).setOnClickListener {
            actionListener()
            dismiss?.invoke()
        }

        return CustomBottomSheetDialog.Builder(context)
                .view(view)
                .closable(false)
                .build()
                .also { dismiss = { it.dismiss() } }
    }
}
