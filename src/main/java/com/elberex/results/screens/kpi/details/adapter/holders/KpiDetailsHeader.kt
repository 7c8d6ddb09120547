/*
 * Binds the header row: points title and count, a conditions button, and rating title and count.
 * Each view's visibility is set again on every bind, so a reused holder does not show another
 * item's values. A tap on the conditions button sends the bound item to the listener, tagged so it
 * can be told apart from other clicks.
 */
package com.elberex.results.screens.kpi.details.adapter.holders

import android.view.View
import android.widget.TextView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.CountComponent
import com.elberex.core.data.CountFloatComponent
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.InRatingComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.gone
import com.elberex.core.visible
import com.elberex.results.R_2

class KpiDetailsHeader(view: View, listener: OnComponentClickListener) : ComponentHolder(view) {

    companion object {

        /**
         * Tag passed with the conditions-button click so the listener can tell it apart from
         * untagged item clicks.
         */
        const val ConditionsBtnClick = "conditions"
    }

    private val pointsTitle: TextView by lazy { itemView.findViewById<TextView>(R_2.id.points_title) }
    private val pointsCount: TextView by lazy { itemView.findViewById<TextView>(R_2.id.points_count) }
    private val ratingPointsTitle: TextView by lazy { itemView.findViewById<TextView>(R_2.id.rating_points_title) }
    private val ratingPointsCount: TextView by lazy { itemView.findViewById<TextView>(R_2.id.rating_points_count) }
    private val conditionsBtn: View by lazy { itemView.findViewById<View>(R_2.id.conditions_btn) }

    init {
        // actualData is read when the tap happens, so the click reports the item bound most
        // recently, not the one present at construction.
        conditionsBtn.setOnClickListener { listener.onComponentClick(actualData, ConditionsBtnClick) }
    }

    override fun refreshState(actualData: ComponentData) {
        // Both views are hidden first and shown only if their component is present, so an item
        // with neither leaves both hidden.
        gone(pointsTitle)
        gone(pointsCount)

        (actualData.data[TitleComponent::class.java] as? TitleComponent)?.title?.let {
            pointsTitle.text = it
            visible(pointsTitle)
        }

        (actualData.data[CountFloatComponent::class.java] as? CountFloatComponent)?.let {
            pointsCount.text = it.text
            visible(pointsCount)
        }

        // Only the presence of a DescriptionComponent decides the button; its content is not read
        // here.
        if (actualData.data[DescriptionComponent::class.java] is DescriptionComponent) {
            visible(conditionsBtn)
        } else {
            gone(conditionsBtn)
        }

        // Rating views show whenever InRatingComponent is present; the count shows only when a
        // CountComponent is present too.
        if (actualData.contains(InRatingComponent)) {
            // Hidden first so that a rated item without a CountComponent shows only the rating
            // title.
            gone(ratingPointsCount)
            (actualData.data[CountComponent::class.java] as? CountComponent)?.let {
                ratingPointsCount.text = it.text
                visible(ratingPointsCount)
            }
            visible(ratingPointsTitle)
        } else {
            gone(ratingPointsTitle)
            gone(ratingPointsCount)
        }
    }
}
