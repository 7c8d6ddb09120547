package com.elberex.core.dialogs

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import javax.inject.Inject

/**
 * Asks before doing something over a limited (mobile) network: the message, and a positive button
 * that goes ahead ([onContinue]); the negative one only closes the dialog.
 */
class NetworkDialogWrapper @Inject constructor() {

    fun showNetworkDialog(
        context: Context,
        @StringRes messageResId: Int,
        onContinue: (DialogInterface, Int) -> Unit
    ) {
        MaterialAlertDialogBuilder(context)
            .setMessage(messageResId)
            .setPositiveButton(android.R.string.ok) { dialog, which -> onContinue(dialog, which) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
