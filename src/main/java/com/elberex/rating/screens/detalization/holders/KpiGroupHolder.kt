/*
 * The header row for a KPI group. It shows the KPI title, with a points suffix when a
 * PointsComponent is present, and an expand or roll-up toggle when the group can expand. Tapping
 * the toggle sends the holder's current adapter position and expanded state to the callback from
 * the adapter.
 */
package com.elberex.rating.screens.detalization.holders

import android.view.View
import android.widget.TextView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.PointsComponent
import com.elberex.core.data.components.ComponentExpandableHolder
import com.elberex.core.gone
import com.elberex.core.quantityString
import com.elberex.core.visible
import com.elberex.rating.R_2

class KpiGroupHolder(
    view: View,
    expandClickListener:(Int, Boolean) -> Unit
) : ComponentExpandableHolder(view) {
    /**
     * Lazy lookup; the init block reads expand, so that view is found at construction.
     */
    private val title by lazy {
        view.findViewById<TextView>(R_2.id.title)
    }
    private val expand by lazy {
        view.findViewById<TextView>(R_2.id.expand)
    }

    init {
        expand.setOnClickListener{
            // The position is read at click time, so it follows the row after items shift.
            expandClickListener(absoluteAdapterPosition, isExpanded)
        }
    }

    override fun refreshStateComponent(actualData: ComponentData) {
        // Рейтинг сотрудника
        val pointsComponent = actualData.data[PointsComponent::class.java] as? PointsComponent
        // With 5 points the title becomes the KPI title, then ", ", then the plural text for 5.
        // Without a PointsComponent the title stands alone.
        var s = ""
        if(pointsComponent!=null) {
            s = ", " + quantityString(
                itemView.context, R_2.plurals.achievements_scores, pointsComponent.points, pointsComponent.points
            )
        }
        title.text = itemView.context.getString(R_2.string.myresults_kpi_title)+s

        // The toggle is hidden with gone when the group cannot expand. Otherwise its label follows
        // isExpanded.
        if(canExpand()){
            expand.visible()
            if(isExpanded){
                expand.setText(com.elberex.core.R_2.string.common_roll_up_button)
            } else{
                expand.setText(com.elberex.core.R_2.string.common_expand_button)
            }
        }else{
            expand.gone()
        }
    }
}
