package com.elberex.core

import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Shows a snackbar with [text] and [action] on [root] and hands the shown snackbar to [onShow].
 * The snackbar's view carries [action] as its tag, so [onShow]'s receiver can tell whether it ran.
 */
fun snackBar(root: View, text: String, action: SnackBarAction? = null, onShow: (Snackbar) -> Unit = {}): Snackbar =
    root.snackBar(message = text, action = action).also { it.view.tag = action }.also(onShow)
