package com.elberex.core

import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Shows a snackbar with [text] and [action] on [root] and hands the shown snackbar to [onShow].
 */
fun snackBar(root: View, text: String, action: SnackBarAction? = null, onShow: (Snackbar) -> Unit = {}): Snackbar =
    root.snackBar(message = text, action = action).also(onShow)
