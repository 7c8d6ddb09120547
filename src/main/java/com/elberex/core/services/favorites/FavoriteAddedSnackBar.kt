/*
 * Builds the "added to favorites" snackbar for a view, with a "go to" action that opens the
 * favorites screen. The invoke operator on the companion lets callers write
 * FavoriteAddedSnackBar(view) and get the Snackbar back.
 */
package com.elberex.core.services.favorites

import android.view.View
import com.elberex.core.R_2
import com.elberex.core.SnackBarAction
import com.elberex.core.app.BaseApp
import com.elberex.core.screens.profile.ProfileModuleLauncher
import com.elberex.core.snackBar
import com.elberex.core.string
import com.google.android.material.snackbar.Snackbar

class FavoriteAddedSnackBar {

    companion object {

        operator fun invoke(view: View): Snackbar {
            return view.snackBar(string(view.context, R_2.string.common_added_to_favorites_alert),
                    SnackBarAction(title = string(view.context, R_2.string.common_go_to_link_button)) {
                        // The launcher is looked up only when the action is tapped, not when the
                        // snackbar is built.
                        BaseApp.getApplication().assembly.getInstance(ProfileModuleLauncher::class.java).startFavoriteScreen()
                    })
        }
    }
}
