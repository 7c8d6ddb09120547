package com.elberex.viewdsl.layouts

import android.view.View
import android.view.ViewGroup
import com.elberex.viewdsl.views.ViewDsl

/**
 * A DSL node with children: they are built in the order they were declared into the view group
 * that build returns.
 */
abstract class ViewGroupDsl : ViewDsl() {

    private val children = mutableListOf<ViewDsl>()

    fun <T : ViewDsl> initView(view: T, init: T.() -> Unit) {
        view.init()
        children += view
    }

    override fun buildWithAttrs(parent: ViewGroup): View {
        val group = super.buildWithAttrs(parent) as ViewGroup
        children.forEach { child ->
            val view = child.buildWithAttrs(group)
            if (view.parent == null) group.addView(view)
        }
        return group
    }
}
