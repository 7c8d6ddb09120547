/*
 * A FrameLayout that, whichever constructor builds it, inflates the arrow_image_component_view
 * layout and adds it as its only child.
 */
package com.elberex.core.view.results_widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.elberex.core.R_2

class ArrowImageComponentView : FrameLayout {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    private fun init() {
        // With a null root, the layout params on the inflated root are not applied; addView then
        // gives the child this FrameLayout's default params.
        val view = inflate(context, R_2.layout.arrow_image_component_view, null)
        addView(view)
    }
}
