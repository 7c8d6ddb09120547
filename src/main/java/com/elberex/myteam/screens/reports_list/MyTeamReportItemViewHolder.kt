/*
 * Shows one clickable report row: the title comes from the row's TitleDescriptionComponent, and a
 * tap reports the holder's data to the supplied OnComponentClickListener.
 */
package com.elberex.myteam.screens.reports_list

import android.view.ViewGroup
import android.widget.TextView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.inflate
import com.elberex.myteam.MyTeamResources

class MyTeamReportItemViewHolder(parent: ViewGroup, clickListener: OnComponentClickListener) : ComponentHolder(
    parent.inflate(MyTeamResources.layout.item_report)
) {
    private val title: TextView

    init {
        title = itemView.findViewById(MyTeamResources.id.title)
        // The lambda reads actualData at tap time, so the listener gets whatever data was bound
        // last, not the data present at construction.
        itemView.setOnClickListener { clickListener.onComponentClick(actualData) }
    }

    override fun refreshState(actualData: ComponentData) {
        val titleDescription =
            actualData.data[TitleDescriptionComponent::class.java] as? TitleDescriptionComponent
        if (titleDescription != null) {
            title.text = titleDescription.title
        } else {
            // With no title component the text is cleared, so a reused holder shows no stale
            // title.
            title.text = null
        }
    }
}
