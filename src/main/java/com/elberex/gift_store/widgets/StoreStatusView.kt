/*
 * Shows a store header with the user's points line and an orders button whose badge can be
 * toggled. Each constructor inflates layout_store_status into this FrameLayout. The two child
 * views are then looked up lazily on first use, so the setters act on the inflated children once
 * construction has finished. Callers push data in through the setters, and the view keeps no state
 * beyond those lookups.
 */
package com.elberex.gift_store.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.quantityString
import com.elberex.core.string
import com.elberex.gift_store.R_2

class StoreStatusView : FrameLayout {
    constructor(context: Context) : super(context) {
        prepare()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        prepare()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        prepare()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        prepare()
    }

    private val userPointsText: TextView by lazy { findViewById(R_2.id.points) }
    private val ordersButton: StatusTextView by lazy { findViewById(R_2.id.orders) }

    private fun prepare() {
        // Attaches the inflated layout as children of this view, which is where the lazy lookups
        // above find the points and orders views.
        inflate(context, R_2.layout.layout_store_status, this)
    }

    fun setUserPoints(value: Int) {
        // Joins the fixed label and the plural count with one space; value is passed to
        // quantityString twice, once as the count and once as the argument after it.
        val text = context.string(R_2.string.giftstore_i_have_text) + " " + context.quantityString(
            R_2.plurals.common_point_number_text,
            value,
            value
        )

        userPointsText.text = text
    }

    fun setOrdersBadgeVisible(show: Boolean) {
        // When shown, the status becomes NEW and a circle drawable goes in the left slot. When
        // hidden, PASSED is set and all four compound drawables are cleared, since 0 means no
        // drawable.
        if (show) {
            ordersButton.setStatus(StatusMaterial.NEW)
            ordersButton.setCompoundDrawablesWithIntrinsicBounds(R_2.drawable.is_new_circle, 0, 0, 0)
        } else {
            ordersButton.setStatus(StatusMaterial.PASSED)
            ordersButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    fun setOnOrdersClickListener(listener: () -> Unit) {
        ordersButton.setOnClickListener { listener() }
    }
}
