/*
 * Shows a status as a round mark: setStatus maps every Status but NONE to its indicator drawable
 * and shows the view.
 */
package com.elberex.commonresources.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.elberex.commonresources.R_2

/**
 * Round status mark of a material or task; NONE hides it.
 */
class IndicatorComponentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    enum class Status {
        COMPLETED,
        ASSIGNED,
        CHECKING,
        FAILED,
        CHANGED,
        NONE
    }

    fun setStatus(status: Status) {
        val drawable = when (status) {
            Status.COMPLETED -> R_2.drawable.ic_indicator_completed
            Status.ASSIGNED -> R_2.drawable.ic_indicator_assigned
            Status.CHECKING -> R_2.drawable.ic_indicator_checking
            Status.FAILED -> R_2.drawable.ic_indicator_failed
            Status.CHANGED -> R_2.drawable.ic_indicator_changed
            // NONE returns before setImageResource, so the previous image stays set while the view
            // is gone.
            Status.NONE -> {
                visibility = GONE
                return
            }
        }
        setImageResource(drawable)
        // An earlier NONE may have left the view GONE, so each drawn status makes it visible
        // again.
        visibility = VISIBLE
    }
}
