/*
 * Lays out badges left to right, centred vertically. Each setBadges call rebuilds every child.
 * Each badge becomes a new StatusTextView: its status sets the colouring, its value gives either a
 * literal text or a status text from stringProvider, and an optional icon goes on the left.
 * stringProvider must be set before setBadges, because it is handed to each view when the view is
 * built.
 */
package com.elberex.commonresources.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.elberex.commonresources.data.StatusMaterial

/**
 * A row of small badges (status, text, icon), each a StatusTextView coloured by its status.
 * A Value.Status badge takes its text from stringProvider.
 */
class BadgeRowView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var stringProvider: CommonStringProvider? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    fun setBadges(badges: List<Badge>) {
        // The old badge views are discarded each time, and an empty list leaves the row empty.
        removeAllViews()
        // Converts 6 dp to pixels by truncation. At density 3.0 this gives 18 px, and at 1.5 it
        // gives 9 px.
        val gap = (6 * resources.displayMetrics.density).toInt()
        badges.forEachIndexed { index, badge ->
            val view = StatusTextView(context)
            view.status = badge.status
            when (val value = badge.value) {
                is Badge.Value.Status -> {
                    view.stringProvider = stringProvider
                    // The provider is assigned before invalidateText so the status text can come
                    // from it.
                    view.invalidateText(value.isFemale)
                }
                is Badge.Value.Text -> view.text = value.text
                // A badge with no value shows only its colouring and any icon.
                null -> Unit
            }
            when (val icon = badge.icon) {
                is Badge.Icon.Resource -> view.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, icon.res), null, null, null
                )
                null -> Unit
            }
            val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            // Only badges after the first get a start margin, so the row begins flush.
            if (index > 0) params.marginStart = gap
            addView(view, params)
        }
    }

    /**
     * Every part is optional, so Badge() yields a bare StatusTextView.
     */
    open class Badge(
        val value: Value? = null,
        val status: StatusMaterial? = null,
        val icon: Icon? = null,
    ) {
        sealed class Value {
            class Status(val isFemale: Boolean = false) : Value()
            class Text(val text: CharSequence) : Value()
        }

        sealed class Icon {
            class Resource(@DrawableRes val res: Int) : Icon()
        }
    }
}
