/*
 * Builds a LinearLayout, horizontal by default, and adds one DownloadProgressView with id
 * download_progress to it directly, not as a DSL child.
 */
package com.elberex.viewdsl

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.elberex.commonresources.views.DownloadProgressView
import com.elberex.viewdsl.views.ViewDsl

/** A row (R.id.download_buttons) with the download control. */
class DownloadButtonsViewDsl : ViewDsl() {
    init {
        id = R.id.download_buttons
    }

    override fun build(parent: ViewGroup): View = LinearLayout(parent.context).also {
        it.addView(DownloadProgressView(parent.context).apply { id = R.id.download_progress })
    }
}
