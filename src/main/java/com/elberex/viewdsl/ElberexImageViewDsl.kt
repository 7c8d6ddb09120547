package com.elberex.viewdsl

import android.view.View
import android.view.ViewGroup
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.viewdsl.views.ViewDsl

/** The material's picture, looked up by the holders as R.id.image. */
class ElberexImageViewDsl : ViewDsl() {
    override val defaultWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    init {
        id = R.id.image
    }

    override fun build(parent: ViewGroup): View = ElberexImageComponentView(parent.context)
}
