/*
 * A text badge that shows the dsl_is_new string resource and wraps it in width. Because the label
 * comes from resources, it follows the app's locale.
 */
package com.elberex.viewdsl

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elberex.viewdsl.views.ViewDsl

/** The "New" badge, looked up as R.id.is_new. */
class IsNewBadgeViewDsl : ViewDsl() {
    override val defaultWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    init {
        id = R.id.is_new
    }

    override fun build(parent: ViewGroup): View = TextView(parent.context).also {
        it.setText(R.string.dsl_is_new)
    }
}
