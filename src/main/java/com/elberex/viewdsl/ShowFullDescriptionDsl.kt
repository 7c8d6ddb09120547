/*
 * A one-line text link whose label comes from the dsl_show_full_description resource.
 */
package com.elberex.viewdsl

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elberex.viewdsl.views.TextViewDsl

/** The "Show full description" link, R.id.show_full_description. */
class ShowFullDescriptionDsl : TextViewDsl(null, 1) {
    init {
        id = R.id.show_full_description
    }

    /**
     * super.build sets the null text that was passed in, so the resource string has to be applied
     * after it.
     */
    override fun build(parent: ViewGroup): View = super.build(parent).also {
        (it as TextView).setText(R.string.dsl_show_full_description)
    }
}
