package com.elberex.core.utils

import android.app.Dialog
import android.view.View
import android.view.ViewGroup

/**
 * Dialog helpers.
 */
object DialogUtils {

    /** Moves the dialog's window to the given edge of the screen, shifted by x and y pixels. */
    fun dialogToPositionWithGravity(dialog: Dialog, gravity: Int, x: Int, y: Int): Dialog {
        dialog.window?.let { window ->
            val params = window.attributes
            params.gravity = gravity
            params.x = x
            params.y = y
            window.attributes = params
        }
        return dialog
    }

    /** Fits the dialog's window on a tablet: half the screen wide (or the content's width), full height if asked. */
    fun resizeDialogWindow(dialog: Dialog, contentView: View, fullHeight: Boolean) {
        dialog.window?.setLayout(
            maxOf(contentView.resources.displayMetrics.widthPixels / 2, contentView.width),
            if (fullHeight) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}
