/*
 * A plain View whose dsl_line background colour is the only thing that makes it visible.
 */
package com.elberex.viewdsl

import android.view.View
import android.view.ViewGroup
import com.elberex.viewdsl.views.ViewDsl

/** A one-pixel divider. */
class LineViewDsl : ViewDsl() {
    override val defaultHeight: Int = 1

    override fun build(parent: ViewGroup): View = View(parent.context).also {
        it.setBackgroundResource(R.color.dsl_line)
    }
}
