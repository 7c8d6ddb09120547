/*
 * Shows one team result metric: title and description, a percent label, an arc diagram with one
 * sector, and a marker when the item is new. A row click forwards the item with no tag. A
 * filter-button click forwards it with a tag chosen from the item's id. refreshState resets each
 * view when its component is missing, so recycled rows do not keep values from the previous item.
 */
package com.elberex.myteam.screens.employees.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.gone
import com.elberex.core.inflate
import com.elberex.core.view.ArcSectorDiagram
import com.elberex.core.view.SectorItem
import com.elberex.core.visible
import com.elberex.myteam.R
import java.text.DecimalFormat

class MyTeamResultItemHolder(
    parent: ViewGroup,
    private val listener: OnComponentClickListener
) : ComponentHolder(parent.inflate(R.layout.item_team_result)) {

    private val title by lazy { itemView.findViewById<TextView>(R.id.title) }
    private val description by lazy { itemView.findViewById<TextView>(R.id.description) }
    private val percent by lazy { itemView.findViewById<TextView>(R.id.percent) }
    private val diagram by lazy { itemView.findViewById<ArcSectorDiagram>(R.id.diagram) }
    private val filter by lazy { itemView.findViewById<View>(R.id.filter_btn) }
    private val isDefaultMarker by lazy { itemView.findViewById<View>(R.id.is_new) }

    init {
        itemView.setOnClickListener {
            listener.onComponentClick(actualData)
        }
        // The filter action depends on the component id of the item
        filter.setOnClickListener {
            // Only ids 1, 2 and 8 produce a filter event. Any other id, or a missing IdComponent,
            // makes the filter click do nothing.
            when((actualData.data.get(IdComponent::class.java) as? IdComponent)?.id) {
                1 -> {
                    listener.onComponentClick(actualData, "user_activity_filter_click")
                }
                2 -> {
                    listener.onComponentClick(actualData, "average_passing_filter_click")
                }
                8 -> {
                    listener.onComponentClick(actualData, "average_score_filter_click")
                }
            }
        }
    }

    override fun refreshState(actualData: ComponentData) {
        val title = actualData.data.get(TitleDescriptionComponent::class.java) as? TitleDescriptionComponent
        if (title != null) {
            this.title.text = title.title
            this.description.text = title.description
        } else {
            // Clearing the text stops a recycled row from showing the previous item's title.
            this.title.text = ""
            this.description.text = ""
        }
        val progress = actualData.data.get(ProgressComponent::class.java) as? ProgressComponent
        if (progress != null) {
            // "#.#" keeps at most one fractional digit and drops a trailing zero: 42.37 becomes
            // "42.4" and 42.0 becomes "42". The decimal separator follows the default locale.
            val decimalFormat = DecimalFormat("#.#")
            // "%%" writes a literal percent sign, so the label shows the count itself as a
            // percentage, not count relative to max.
            val percentValue = String.format("%s%%", decimalFormat.format(progress.count))
            percent.text = percentValue

            // The diagram gets this item's own max each time, so a recycled view does not keep the
            // previous item's max.
            diagram.setMaxCount(progress.max)

            // Exactly one sector, in R.color.correct, is drawn, with size progress.count.
            diagram.setValues(
                listOf(SectorItem(
                    itemView.context,
                    R.color.correct,
                    progress.count
                )
            ),
                false
            )
        } else {
            // Without progress the row shows 0% and an empty diagram with a max of 100.
            percent.text = "0%"

            diagram.setMaxCount(100f)
            diagram.setValues(listOf(), false)
        }
        // Visibility is set in both branches, so a recycled row never keeps the previous item's
        // marker.
        if(actualData.contains(IsNewComponent)) {
            isDefaultMarker.visible()
        } else {
            isDefaultMarker.gone()
        }
    }
}
