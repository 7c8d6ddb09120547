/*
 * Shows a filter dialog with two sort radio buttons and five status checkboxes. The controls are
 * seeded from a caller-supplied BooleanArray, and a new 7-element array goes to a callback when
 * Done is pressed. The companion index constants fix each control's slot in both arrays, so input
 * and output share one layout. Cancel only dismisses, and the callback is not called.
 */
package com.elberex.learningprograms.screens.main

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import com.elberex.core.string
import com.elberex.learning_programs.R_2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Locale

class ProgramsFilterDialog(context: Context) : MaterialAlertDialogBuilder(context) {

    /**
     * selected must hold at least SUCCESS_INDEX + 1 entries; a shorter array makes the reads below
     * throw ArrayIndexOutOfBoundsException.
     */
    fun show(selected: BooleanArray, onDoneClick: (BooleanArray) -> Unit) {
        val view =
            View.inflate(context, R_2.layout.dialog_programs_filter, null)
        val ratingDecreasingRadioButton: RadioButton =
            view.findViewById(R_2.id.rating_decreasing)
        val byDefaultRadioButton: RadioButton =
            view.findViewById(R_2.id.by_default)
        val assignedCheckBox: CheckBox = view.findViewById(R_2.id.assigned)
        val inProgressCheckBox: CheckBox =
            view.findViewById(R_2.id.in_progress)
        val onReviewCheckBox: CheckBox =
            view.findViewById(R_2.id.on_review)
        val failedCheckBox: CheckBox = view.findViewById(R_2.id.failed)
        val successCheckBox: CheckBox = view.findViewById(R_2.id.passed)

        // Each label capitalises only its first character using the default locale, e.g.
        // "assigned" becomes "Assigned"; text that already starts in upper case is kept unchanged.
        assignedCheckBox.text = context.resources
            .getText(R_2.string.common_assigned_fem_gen_status_text).toString()
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
        inProgressCheckBox.text = context.resources
            .getText(R_2.string.common_in_progress_status_text).toString()
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
        onReviewCheckBox.text = context.resources
            .getText(R_2.string.common_under_check_status_text).toString()
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
        failedCheckBox.text = context.resources
            .getText(R_2.string.common_failed_fem_gen_status_text).toString()
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
        successCheckBox.text = context.resources
            .getText(R_2.string.common_passed_fem_gen_status_text).toString()
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }

        // Checkboxes init
        selected[BY_DEFAULT_INDEX].also { if (it) byDefaultRadioButton.isChecked = it }
        // Only true entries touch the controls; a false entry leaves whatever checked state the
        // inflated layout declares.
        selected[RATING_DECREASING_INDEX].also {
            if (it) ratingDecreasingRadioButton.isChecked = it
        }
        selected[ASSIGNED_INDEX].also { if (it) assignedCheckBox.isChecked = it }
        selected[IN_PROGRESS_INDEX].also { if (it) inProgressCheckBox.isChecked = it }
        selected[ON_REVIEW_INDEX].also { if (it) onReviewCheckBox.isChecked = it }
        selected[FAILED_INDEX].also { if (it) failedCheckBox.isChecked = it }
        selected[SUCCESS_INDEX].also { if (it) successCheckBox.isChecked = it }

        setTitle(R_2.string.common_filters_title_text)
        setView(view)
        setNegativeButton(string(context, R_2.string.common_cancel_button)) { dialog, _ ->
            dialog.dismiss()
        }
        // The result is built from the controls' states at the moment Done is tapped, not copied
        // from selected, so the caller gets a new array and its input is left unwritten.
        setPositiveButton(string(context, R_2.string.common_done_button)) { _, _ ->
            onDoneClick.invoke(
                BooleanArray(7).also {
                    for (x in BooleanArray(7).indices) it[x] = false
                    // Slots follow the companion indices; e.g. with only By default and In
                    // progress checked, the callback receives true at 0 and 3 and false everywhere
                    // else.
                    it[BY_DEFAULT_INDEX] = byDefaultRadioButton.isChecked
                    it[RATING_DECREASING_INDEX] = ratingDecreasingRadioButton.isChecked
                    it[ASSIGNED_INDEX] = assignedCheckBox.isChecked
                    it[IN_PROGRESS_INDEX] = inProgressCheckBox.isChecked
                    it[ON_REVIEW_INDEX] = onReviewCheckBox.isChecked
                    it[FAILED_INDEX] = failedCheckBox.isChecked
                    it[SUCCESS_INDEX] = successCheckBox.isChecked
                }
            )
        }
        // This call has no arguments, so it resolves to the builder's own show(), which creates
        // and displays the dialog configured above.
        show()
    }

    /**
     * Positions shared by the input and output arrays, seven slots numbered 0 to 6.
     */
    companion object {
        const val BY_DEFAULT_INDEX = 0
        const val RATING_DECREASING_INDEX = 1
        const val ASSIGNED_INDEX = 2
        const val IN_PROGRESS_INDEX = 3
        const val ON_REVIEW_INDEX = 4
        const val FAILED_INDEX = 5
        const val SUCCESS_INDEX = 6
    }

}
