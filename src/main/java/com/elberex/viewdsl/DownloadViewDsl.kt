/*
 * Wraps a DownloadProgressView in a FrameLayout, so the area carries download_view and its control
 * carries download_progress; the two ids let each be found on its own.
 */
package com.elberex.viewdsl

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.elberex.commonresources.views.DownloadProgressView
import com.elberex.viewdsl.views.ViewDsl

/** The download area of a row (R.id.download_view) holding its DownloadProgressView. */
class DownloadViewDsl : ViewDsl() {
    override val defaultWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    init {
        id = R.id.download_view
    }

    override fun build(parent: ViewGroup): View = FrameLayout(parent.context).also {
        // The child is added here in build, not through DSL children.
        it.addView(DownloadProgressView(parent.context).apply { id = R.id.download_progress })
    }
}
