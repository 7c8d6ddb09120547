/*
 * A bare DownloadProgressView that wraps its content in width. It uses the same download_progress
 * id that the two nesting download nodes give their inner view.
 */
package com.elberex.viewdsl

import android.view.View
import android.view.ViewGroup
import com.elberex.commonresources.views.DownloadProgressView
import com.elberex.viewdsl.views.ViewDsl

class DownloadProgressViewDsl : ViewDsl() {
    override val defaultWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    init {
        id = R.id.download_progress
    }

    override fun build(parent: ViewGroup): View = DownloadProgressView(parent.context)
}
