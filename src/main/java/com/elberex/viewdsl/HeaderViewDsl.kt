package com.elberex.viewdsl

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.elberex.viewdsl.layouts.ViewGroupDsl

/**
 * A group header row: a left slot that takes the free width (the title) and a right slot (an
 * action text), centred vertically.
 */
class HeaderViewDsl : ViewGroupDsl() {

    override fun build(parent: ViewGroup): View = LinearLayout(parent.context).also {
        it.orientation = LinearLayout.HORIZONTAL
        it.gravity = Gravity.CENTER_VERTICAL
    }

    fun left(init: ViewGroupDsl.() -> Unit) {
        initView(SlotDsl(1f), init)
    }

    fun right(init: ViewGroupDsl.() -> Unit) {
        initView(SlotDsl(0f), init)
    }
}

/**
 * A title (id title) followed by a right slot for a badge next to it.
 */
class TitleBadgeViewDsl : ViewGroupDsl() {

    override fun build(parent: ViewGroup): View = LinearLayout(parent.context).also {
        it.orientation = LinearLayout.HORIZONTAL
        it.gravity = Gravity.CENTER_VERTICAL
        it.addView(TextView(parent.context).apply {
            id = R.id.title
            maxLines = 2
            setTextAppearance(android.R.style.TextAppearance_Medium)
        })
    }

    fun right(init: ViewGroupDsl.() -> Unit) {
        initView(SlotDsl(0f), init)
    }
}

private class SlotDsl(private val weight: Float) : ViewGroupDsl() {
    override fun build(parent: ViewGroup): View = LinearLayout(parent.context).also {
        it.orientation = LinearLayout.HORIZONTAL
        it.gravity = Gravity.CENTER_VERTICAL
        it.layoutParams = if (weight > 0f) {
            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight)
        } else {
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}

fun ViewGroupDsl.headerView(init: HeaderViewDsl.() -> Unit = {}) {
    initView(HeaderViewDsl(), init)
}

fun ViewGroupDsl.titleBadge(init: TitleBadgeViewDsl.() -> Unit = {}) {
    initView(TitleBadgeViewDsl(), init)
}
