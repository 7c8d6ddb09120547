/*
 * Builds and shows a dropdown menu in a PopupWindow. Chained setters record the items, anchor,
 * size and dismiss callback. build inflates the popup layout, hands the items to the adapter of
 * its RecyclerView, measures the content and creates a focusable window. show then drops it below
 * the anchor. Calls must come in that order: show returns null without an anchor or a prior build.
 */
package com.elberex.core.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.View.MeasureSpec
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.Px
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.core.R_2

import kotlin.math.min

class CustomPopupMenuBuilder() : DismissPopup {

    @LayoutRes
    private val backgroundId: Int = R_2.layout.popup_background_layout
    /**
     * The adapter is given this builder as its DismissPopup, whose dismiss() closes popupWindow.
     */
    var popupAdapter: PopupMenuAdapter = PopupMenuAdapter(dismissPopup = this)
    var popupWindow: PopupWindow? = null

    private val items = mutableListOf<MenuData>()
    private var anchorView: View? = null
    /**
     * WRAP_CONTENT is negative, so it wins every min() in build and show. The window then keeps
     * wrap sizing.
     */
    private var popupWidth = ViewGroup.LayoutParams.WRAP_CONTENT
    private var popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT
    private var dismissListener: (() -> Unit)? = null

    fun setPopupWidth(@Px px: Int) = apply {
        popupWidth = px
    }

    fun setPopupHeight(@Px px: Int) = apply {
        popupHeight = px
    }

    fun setAnchorView(targetView: View) = apply {
        anchorView = targetView
    }

    fun addItem(
        @DrawableRes iconId: Int = 0,
        text: String,
        listener: () -> Unit,
    ) = apply {
        items.add(MenuData(iconId, text, listener))
    }

    fun setDismissListener(listener: () -> Unit) = apply {
        dismissListener = listener
    }


    /**
     * Items and sizes are read here, so changes made after build do not affect the current window.
     */
    fun build(context: Context) = apply {
        val popupView = View.inflate(context, backgroundId, null)

        with(popupView.findViewById<RecyclerView>(R_2.id.list)) {
            layoutManager = LinearLayoutManager(context)
            popupAdapter.apply {
                setItems(items)
                adapter = this
            }
        }

        popupView.layoutParams = ViewGroup.LayoutParams(popupWidth, popupHeight)
        // UNSPECIFIED specs let the content report its natural size for the min() below.
        popupView.measure(makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))


        // Width example: measured 400 with popupWidth 300 gives 300, and measured 250 gives 250.
        popupWindow = PopupWindow(
            popupView,
            min(popupView.measuredWidth, popupWidth),
            min(popupView.measuredHeight, popupHeight),
            true,
        ).apply {
            // dismissListener is read when the window closes, so a listener set after build still
            // runs.
            setOnDismissListener { dismissListener?.invoke() }
        }
    }

    /**
     * X-offset example: anchor width 200, popupWidth 300 and measured 400 give 100 - 150 = -50.
     */
    fun show(): PopupWindow? {
        val anchorViewLocal = anchorView ?: return null
        val menuView =
            popupWindow?.contentView ?: return null

        // Center the popup horizontally under the anchor when a fixed width is set
        popupWindow?.showAsDropDown(
            anchorViewLocal,
            if (popupWidth > 0) anchorViewLocal.width / 2 - min(menuView.measuredWidth, popupWidth) / 2 else 0,
            0,
            Gravity.TOP,
        )

        popupWindow?.isClippingEnabled

        return popupWindow
    }

    override fun dismiss() {
        popupWindow?.dismiss()
    }
}
