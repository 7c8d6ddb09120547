/*
 * Builds a snackbar on the given view that says a document was saved to downloads, with an action
 * that opens the system downloads screen.
 */
package com.elberex.core.view

import android.app.DownloadManager
import android.content.Intent
import android.view.View
import com.elberex.core.R_2
import com.elberex.core.SnackBarAction
import com.elberex.core.snackBar
import com.elberex.core.string
import com.google.android.material.snackbar.Snackbar

class FileDownloadedSnackBar {
    companion object {
        /**
         * Called as FileDownloadedSnackBar(view) through the companion operator. Both texts and
         * the action's intent use the view's own context.
         */
        operator fun invoke(view: View): Snackbar {
            return view.snackBar(
                string(view.context, R_2.string.common_document_saved_to_downloads_text),
                SnackBarAction(
                    string(view.context, R_2.string.common_go_to_link_button),
                    function = {
                        val intent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
                        view.context.startActivity(intent)
                    }
                )
            )
        }
    }
}
