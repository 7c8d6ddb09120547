/*
 * A status indicator whose Status is fixed at construction and passed to setStatus on every build,
 * so each view it builds starts from that status.
 */
package com.elberex.viewdsl

import android.view.View
import android.view.ViewGroup
import com.elberex.commonresources.views.IndicatorComponentView
import com.elberex.viewdsl.views.ViewDsl

class IndicatorViewDsl(private val status: IndicatorComponentView.Status) : ViewDsl() {
    override val defaultWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    init {
        id = R.id.status_indicator
    }

    override fun build(parent: ViewGroup): View = IndicatorComponentView(parent.context).also { it.setStatus(status) }
}
