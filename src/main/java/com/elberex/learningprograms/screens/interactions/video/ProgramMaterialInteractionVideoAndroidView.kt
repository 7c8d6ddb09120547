/*
 * Shows a non-cancelable end-of-video dialog on top of the ExoPlayer-based video view and sends
 * its continue tap to the presenter, which is notified before the dialog closes. On tablets the
 * shown dialog's window is narrowed to a fixed dimension.
 */
package com.elberex.learningprograms.screens.interactions.video

import android.app.Dialog
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.elberex.core.setThrottleFirstClickListener
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.screens.videoplayer.exoPlayer.ExoPlayerVideoView
import com.elberex.learning_programs.R_2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import javax.inject.Inject
import kotlin.math.min

class ProgramMaterialInteractionVideoAndroidView @Inject constructor(
    @IsTablet val isTablet: Boolean
) : ExoPlayerVideoView<ProgramMaterialInteractionVideoAndroidView, ProgramMaterialInteractionVideoPresenter>() {

    fun showVideoEndDialog() {
        val builder = MaterialAlertDialogBuilder(context)
        val view = View.inflate(context, R_2.layout.dialog_interaction_video_end, null)
        // Without cancel via back or outside tap, the continue button is the only way out here.
        builder
            .setView(view)
            .setCancelable(false)
        val dialog = builder.show()
        // Resizing runs after show() so the window attributes being edited belong to the displayed
        // dialog.
        if (isTablet)
            resizeDialog(dialog)
        view.findViewById<TextView>(R_2.id.title).text = title
        view.findViewById<View>(R_2.id.continue_training).setThrottleFirstClickListener {
            presenter.onDialogContinueClick()
            dialog.dismiss()
        }
    }

    // Caps the dialog width at the alert dialog dimension, never wider than the screen
    private fun resizeDialog(dialog: Dialog) {
        val params = WindowManager.LayoutParams()
        // Example: a 1200px-wide screen with an 800px dimension gives 800; a 600px screen gives
        // 600.
        val width = min(
            context.resources.displayMetrics.widthPixels,
            context.resources.getDimensionPixelSize(R_2.dimen.dialog_alert)
        )
        dialog.window?.let {
            // Copying the current attributes first means only the width changes; a fresh
            // LayoutParams would reset every other field.
            params.copyFrom(it.attributes)
            params.width = width
            it.attributes = params
        }
    }
}
