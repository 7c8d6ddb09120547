package com.elberex.viewdsl

import android.view.View
import android.view.ViewGroup
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.viewdsl.views.ViewDsl

/** A picture that fits whole inside its bounds, as for a file preview. */
class ElberexImageFileViewDsl : ViewDsl() {
    override val defaultWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    init {
        id = R.id.image
    }

    override fun build(parent: ViewGroup): View = ElberexImageComponentView(parent.context).also {
        it.scaleType = android.widget.ImageView.ScaleType.FIT_CENTER
    }
}
