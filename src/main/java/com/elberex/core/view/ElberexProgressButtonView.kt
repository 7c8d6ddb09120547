/*
 * Keeps the last download state, with its progress and size, so the text can be rebuilt whenever
 * either the state or the string provider changes. setState picks one provider string per state
 * and switches the button between filled and outline style.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import com.elberex.commonresources.views.DownloadProgressView

/**
 * The download button of a material: its text follows the download state (available with size,
 * queued, downloading with progress, paused, update, downloaded, errors), worded by the
 * string provider the screen gives.
 */
class ElberexProgressButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : ElberexButtonView(context, attrs, defStyleAttr) {

    private var stringProvider: DownloadProgressView.StringProvider? = null
    private var state: DownloadProgressView.State? = null
    private var progress: Int = 0
    private var size: Long = 0L

    fun setStringProvider(provider: DownloadProgressView.StringProvider?) {
        stringProvider = provider
        // A new provider rewords the stored state at once; if no state has been set yet, nothing
        // is redrawn.
        state?.let { setState(it, progress, size) }
    }

    /**
     * An omitted progress or size is stored as 0 and replaces the earlier value. With no provider,
     * every state gives empty text.
     */
    fun setState(state: DownloadProgressView.State?, progress: Int = 0, size: Long = 0L) {
        this.state = state
        this.progress = progress
        this.size = size
        val provider = stringProvider
        text = when (state) {
            DownloadProgressView.State.NEED_DOWNLOAD -> provider?.getDownloadAvailable(size)
            DownloadProgressView.State.IN_QUEUE -> provider?.getInQueueString()
            // The percentage follows a space: progress 45 adds " 45%" to the provider's text.
            DownloadProgressView.State.DOWNLOADING -> provider?.getDownloadingString(size)?.let { "$it $progress%" }
            DownloadProgressView.State.PAUSED -> provider?.getPausedString()
            DownloadProgressView.State.UPDATE -> provider?.getUpdateString()
            DownloadProgressView.State.DOWNLOADED -> provider?.getDownloadedString(size)
            DownloadProgressView.State.ERROR_NO_SPACE -> provider?.getNoSpaceErrorString()
            DownloadProgressView.State.ERROR -> provider?.getErrorString()
            null -> null
        }
        // Only the downloaded state is outlined; every other state, including null, goes back to
        // filled.
        setStyle(if (state == DownloadProgressView.State.DOWNLOADED) Style.Outline else Style.Filled)
    }
}
