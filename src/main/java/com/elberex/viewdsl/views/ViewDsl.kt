package com.elberex.viewdsl.views

import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes

/**
 * One node of the view DSL: build makes the view, buildWithAttrs adds the id, size and padding set
 * in the DSL. A built view is not added to the parent unless build did it itself; the parent is
 * used for the context and the layout params.
 */
abstract class ViewDsl {

    @IdRes
    var id: Int = View.NO_ID

    protected open val defaultWidth: Int = ViewGroup.LayoutParams.MATCH_PARENT
    protected open val defaultHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    private var width: Int? = null
    private var height: Int? = null
    private var paddingLeft: Int? = null
    private var paddingTop: Int? = null
    private var paddingRight: Int? = null
    private var paddingBottom: Int? = null

    abstract fun build(parent: ViewGroup): View

    open fun buildWithAttrs(parent: ViewGroup): View {
        val view = build(parent)
        if (id != View.NO_ID) view.id = id
        val params = view.layoutParams
        if (params == null) {
            view.layoutParams = ViewGroup.MarginLayoutParams(width ?: defaultWidth, height ?: defaultHeight)
        } else if (width != null || height != null) {
            width?.let { params.width = it }
            height?.let { params.height = it }
            view.layoutParams = params
        }
        view.setPadding(
            paddingLeft ?: view.paddingLeft,
            paddingTop ?: view.paddingTop,
            paddingRight ?: view.paddingRight,
            paddingBottom ?: view.paddingBottom
        )
        return view
    }

    fun width(px: Int) {
        width = px
    }

    fun height(px: Int) {
        height = px
    }

    /** Fills the parent both ways. */
    fun expand() {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    fun padding(px: Int) {
        paddingVertical(px)
        paddingHorizontal(px)
    }

    fun paddingVertical(px: Int) {
        paddingTop = px
        paddingBottom = px
    }

    fun paddingHorizontal(px: Int) {
        paddingLeft = px
        paddingRight = px
    }
}
