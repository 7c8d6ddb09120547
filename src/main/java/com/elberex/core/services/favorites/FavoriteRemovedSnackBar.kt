/*
 * Builds the "removed from favorites" snackbar for a view, with text only and no action, through
 * the companion invoke operator.
 */
package com.elberex.core.services.favorites

import android.view.View
import com.elberex.core.R_2
import com.elberex.core.snackBar
import com.elberex.core.string
import com.google.android.material.snackbar.Snackbar

class FavoriteRemovedSnackBar {

    companion object {

        operator fun invoke(view: View): Snackbar {
            return view.snackBar(
                    string(view.context, R_2.string.common_removed_from_favorites_alert)
            )
        }
    }
}
