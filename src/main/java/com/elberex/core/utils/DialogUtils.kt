package com.elberex.core.utils

import android.app.Dialog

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
}
