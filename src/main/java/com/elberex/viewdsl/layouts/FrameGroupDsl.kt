/*
 * A ViewGroupDsl whose FrameLayout stacks its declared children on top of one another.
 */
package com.elberex.viewdsl.layouts

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class FrameGroupDsl : ViewGroupDsl() {
    override fun build(parent: ViewGroup): View = FrameLayout(parent.context)
}
