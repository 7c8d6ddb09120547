/*
 * An image node that shows the ic_dsl_html drawable and wraps it in width. build sets no
 * visibility and no click handling, so showing or hiding it is done where it is found.
 */
package com.elberex.viewdsl

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.elberex.viewdsl.views.ViewDsl

/** The mark of interactive (HTML) content, R.id.html_indicator. */
class HtmlIndicatorViewDsl : ViewDsl() {
    override val defaultWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    init {
        id = R.id.html_indicator
    }

    override fun build(parent: ViewGroup): View = AppCompatImageView(parent.context).also {
        it.setImageResource(R.drawable.ic_dsl_html)
    }
}
