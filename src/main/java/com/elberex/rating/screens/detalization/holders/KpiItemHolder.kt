/*
 * Binds one KPI row from a ComponentData. The title comes from a TitleComponent, and the arrow is
 * shown only when a ClickableComponent is present. The description holds the pluralised points
 * and, when a TimestampComponent exists, a relative date after a comma. A click anywhere on the
 * row goes to the listener with the "kpi_item" argument, which is the string
 * ProfileHeaderHolder.onComponentClick matches.
 */
package com.elberex.rating.screens.detalization.holders

import android.view.View
import android.widget.TextView
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ClickableComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.PointsComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentExpandableHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.gone
import com.elberex.core.quantityString
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.visible
import com.elberex.rating.R

internal class KpiItemHolder(
        view: View,
        listener: OnComponentClickListener
) : ComponentExpandableHolder(view) {

    /**
     * Resolved from the application assembly on first use, so rows without a timestamp never look
     * it up.
     */
    private val timeHandler: ElberexTimeHandler by lazy {
        BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)
    }

    private val title: TextView by lazy { view.findViewById<TextView>(R.id.item_title) }
    private val description: TextView by lazy { view.findViewById<TextView>(R.id.item_description) }
    private val clickableIndicator: View by lazy { view.findViewById<View>(R.id.arrow) }

    init {
        view.setOnClickListener {
            // actualData is read when the click happens, not when the holder is built, so a
            // recycled row reports the item it currently shows.
            listener.onComponentClick(actualData as ComponentData, "kpi_item")
        }
    }

    override fun refreshStateComponent(actualData: ComponentData) {
        (actualData.data.get(TitleComponent::class.java) as? TitleComponent)?.let {
            title.text = it.title
        }
        // The arrow is set in both branches so a recycled row never keeps the previous item's
        // arrow.
        if ((actualData.data.get(ClickableComponent::class.java) as? ClickableComponent) != null) {
            clickableIndicator.visible()
        } else {
            clickableIndicator.gone()
        }
        description.text = ""
        (actualData.data.get(PointsComponent::class.java) as? PointsComponent)?.let {
            // With 3 points and a timestamp, the text is the plural for 3 followed by ", " and the
            // relative date. Without a timestamp, the suffix is empty.
            val relativeDate = if ((actualData.data.get(TimestampComponent::class.java) as? TimestampComponent) != null) {
                ", ${timeHandler.getRelativeDateWithTime(itemView.context, (actualData.data.get(
                        TimestampComponent::class.java) as? TimestampComponent)?.timeMs ?: 0L)}"
            } else {
                ""
            }

            // Description is filled only when a PointsComponent exists, so a recycled row without
            // one shows empty text.
            description.text = "${itemView.context.quantityString(R.plurals.achievements_scores, it.points, it.points)}$relativeDate"
        }
    }
}
