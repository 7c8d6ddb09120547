package com.elberex.core.utils

import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Dialog helpers.
 */
object DialogUtils {

    /** Shows the dialog at the given edge of the screen, moved by x and y pixels. */
    fun dialogToPositionWithGravity(builder: MaterialAlertDialogBuilder, gravity: Int, x: Int, y: Int): AlertDialog {
        val dialog = builder.create()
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
