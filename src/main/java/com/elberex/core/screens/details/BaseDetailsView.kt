package com.elberex.core.screens.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The view of a details screen: while its data is missing it covers the content with a
 * placeholder (skeleton) layout, which goes away once the data is loaded.
 */
abstract class BaseDetailsView<P : Presenter<*, *, *, *>> : AndroidView<P>() {

    private var placeHolder: View? = null

    /** The placeholder layout; 0 means the screen has none. */
    open fun getPlaceHolderLayoutId(): Int = 0

    open fun showPlaceHolder() {
        val layoutId = getPlaceHolderLayoutId()
        val container = root as? ViewGroup ?: return
        if (layoutId == 0 || placeHolder != null) return
        placeHolder = LayoutInflater.from(container.context).inflate(layoutId, container, false).also {
            container.addView(it)
        }
    }

    open fun hidePlaceHolder() = removePlaceHolder()

    /** The data is shown: the placeholder goes, whatever [hidePlaceHolder] does in a screen. */
    open fun onDataLoaded() {
        removePlaceHolder()
    }

    private fun removePlaceHolder() {
        placeHolder?.let { (it.parent as? ViewGroup)?.removeView(it) }
        placeHolder = null
    }

    open fun onDataNotLoaded() {
        showPlaceHolder()
    }

    /** Pixels to dp on this screen. */
    fun Int.pxToDp(): Float = this / context.resources.displayMetrics.density

    @JvmName("pxToDpOf")
    fun pxToDp(px: Int): Float = px.pxToDp()

    /** Dp to pixels on this screen. */
    fun Float.dpToPx(): Float = this * context.resources.displayMetrics.density
}
