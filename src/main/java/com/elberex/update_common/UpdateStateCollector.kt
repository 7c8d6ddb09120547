/*
 * Turns each UpdateState into changes on the screen's views. A Market state shows the update
 * button only when it has a link, and a click goes straight to the view model. An Apk state does
 * the same, but a click first passes through the network traffic dialog. While a download progress
 * value is present, the Apk state hides the button and animates the bar and the percentage text
 * instead.
 */
package com.elberex.update_common

import android.animation.ObjectAnimator
import android.text.format.Formatter
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.elberex.core.gone
import com.elberex.core.string
import com.elberex.core.visible
import com.elberex.update_common.data.UpdateState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class UpdateStateCollector(
    private val button: View,
    private val scope: CoroutineScope,
    private val screen: UpdateScreen,
    private val progress: ProgressBar,
    private val progressText: TextView,
    private val progressAnimator: ObjectAnimator,
) : FlowCollector<UpdateState> {
    override suspend fun emit(value: UpdateState) {
        when (value) {
            is UpdateState.Market -> {
                if (value.link != null) {
                    button.visible()
                } else {
                    button.gone()
                }
                // emit runs for every state, so the listener is set only once, and the first state
                // to arrive decides what a click does.
                if (button.hasOnClickListeners().not()) {
                    button.setOnClickListener {
                        screen.viewModel.onUpdateClick()
                    }
                }
            }

            is UpdateState.Apk -> {
                if (value.link != null) {
                    button.visible()
                } else {
                    button.gone()
                }
                if (button.hasOnClickListeners().not()) {
                    button.setOnClickListener {
                        screen.showNetworkTrafficDialog { screen.viewModel.onUpdateClick() }
                    }
                }
                val downloadProgress = value.downloadProgress
                // A non-null progress means a download is running, so the button gives way to the
                // progress bar.
                if (downloadProgress != null) {
                    button.gone()
                    progress.visible()
                    progressText.visible()
                    // The percent is scaled to bar units, so 37 becomes 370 out of 1000, and the
                    // animator moves from the current position to that value.
                    progressAnimator.setIntValues(downloadProgress * UpdateScreen.ProgressScale)
                    progressAnimator.start()
                    // This yields text such as "37% <from text> 12 MB", where %% prints a literal
                    // percent sign.
                    progressText.text = String.format(
                        "%s%% %s %s",
                        downloadProgress,
                        screen.context.string(R.string.common_from_text),
                        Formatter.formatShortFileSize(screen.context, value.size)
                    )
                } else {
                    // Without a progress value the button is shown again, whether or not there is
                    // a link, and the bar and text are hidden.
                    button.visible()
                    progress.gone()
                    progressText.gone()
                }
            }
        }
    }
}
