package com.elberex.viewdsl

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.elberex.viewdsl.layouts.ViewGroupDsl

/**
 * A material row: a horizontal line with a left slot (icon), a middle slot that takes the free
 * width (texts) and a right slot (arrow, buttons). Each slot stacks its views vertically.
 */
class MaterialViewDsl : ViewGroupDsl() {

    override fun build(parent: ViewGroup): View = LinearLayout(parent.context).also {
        it.orientation = LinearLayout.HORIZONTAL
        it.gravity = Gravity.CENTER_VERTICAL
    }

    fun left(init: ViewGroupDsl.() -> Unit) {
        initView(SlotDsl(0f), init)
    }

    fun middle(init: ViewGroupDsl.() -> Unit) {
        initView(SlotDsl(1f), init)
    }

    fun right(init: ViewGroupDsl.() -> Unit) {
        initView(SlotDsl(0f), init)
    }

    private class SlotDsl(private val weight: Float) : ViewGroupDsl() {
        override fun build(parent: ViewGroup): View = LinearLayout(parent.context).also {
            it.orientation = LinearLayout.VERTICAL
            it.layoutParams = if (weight > 0f) {
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight)
            } else {
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }
}

fun ViewGroupDsl.materialView(init: MaterialViewDsl.() -> Unit = {}) {
    initView(MaterialViewDsl(), init)
}
