/*
 * Links sheet state to the owning Dialog. BaseBottomSheetDialog.build() registers this callback,
 * so any route to STATE_HIDDEN also closes the dialog.
 */
package com.elberex.core.dialogs

import android.app.Dialog
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

// Dismisses the dialog once the sheet has been hidden
internal class BaseBottomSheetDialogBuildCallback(
    private val dialog: Dialog
): BottomSheetBehavior.BottomSheetCallback() {

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            dialog.dismiss()
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }
}
