package com.elberex.viewdsl.layouts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.elberex.viewdsl.views.ViewDsl

/** A node made from a layout resource; the layout's own size stays unless the DSL sets one. */
open class InflatebleViewDsl(@LayoutRes private val layoutId: Int) : ViewDsl() {
    override fun build(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
}
