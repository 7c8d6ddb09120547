/*
 * Shows a bottom sheet with a rating bar, reports the first positive rating through setRating, and
 * then closes the sheet.
 */
package com.elberex.learningprograms.screens.reviews.short_review_dialog

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatRatingBar
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.dialogs.BaseBottomSheetDialog
import com.elberex.learning_programs.R_2

internal class ShortReviewDialog(private val setRating: (Float) -> Unit) : Dialog() {
    override fun create(context: Context): android.app.Dialog {
        // The dialog is declared before it is built so that the listener lambda can capture it and
        // dismiss the sheet assigned below.
        var dialog: android.app.Dialog? = null
        val view = LayoutInflater.from(context).inflate(R_2.layout.dialog_short_review, null)
        view.findViewById<AppCompatRatingBar>(R_2.id.rating_bar)
            .setOnRatingBarChangeListener { _, rating, _ ->
                if (rating > 0) {
                    setRating(rating)
                    dialog?.dismiss()
                }
            }
        dialog = BaseBottomSheetDialog.Builder(context)
            .view(view)
            .build()
        return dialog
    }
}
