package com.elberex.viewdsl

import android.view.View
import android.view.ViewGroup
import com.elberex.commonresources.dp
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.viewdsl.views.ViewDsl

/** The material's picture, looked up by the holders as R.id.image: a 64dp square, as a material row's picture. */
class ElberexImageViewDsl : ViewDsl() {

    init {
        id = R.id.image
    }

    override fun build(parent: ViewGroup): View = ElberexImageComponentView(parent.context).also {
        it.layoutParams = ViewGroup.MarginLayoutParams(parent.dp(64f), parent.dp(64f))
    }
}
