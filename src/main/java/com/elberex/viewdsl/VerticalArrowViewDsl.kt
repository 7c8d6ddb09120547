/*
 * An image node that shows the ic_dsl_arrow drawable and wraps it in width. build sets no rotation
 * and no click handling on it.
 */
package com.elberex.viewdsl

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.elberex.viewdsl.views.ViewDsl

/** The expand arrow of a row, R.id.arrow. */
class VerticalArrowViewDsl : ViewDsl() {
    override val defaultWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    init {
        id = R.id.arrow
    }

    override fun build(parent: ViewGroup): View = AppCompatImageView(parent.context).also {
        it.setImageResource(R.drawable.ic_dsl_arrow)
    }
}
