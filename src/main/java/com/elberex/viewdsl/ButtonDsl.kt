/*
 * A plain Button node; its label is fixed when the node is made and applied at each build.
 */
package com.elberex.viewdsl

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.elberex.viewdsl.views.ViewDsl

class ButtonDsl(private val text: String?) : ViewDsl() {
    override val defaultWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * A null text leaves the button blank.
     */
    override fun build(parent: ViewGroup): View = Button(parent.context).also { it.text = text }
}
