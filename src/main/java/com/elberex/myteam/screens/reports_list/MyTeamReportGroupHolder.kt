/*
 * Shows a group header row: the title comes from the row's TitleDescriptionComponent, and the view
 * is bound again each time refreshState receives new data.
 */
package com.elberex.myteam.screens.reports_list

import android.view.ViewGroup
import android.widget.TextView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.inflate
import com.elberex.myteam.MyTeamResources

class MyTeamReportGroupHolder(parent: ViewGroup) : ComponentHolder(
    parent.inflate(MyTeamResources.layout.item_group_title)
) {
    private val title: TextView = itemView.findViewById(MyTeamResources.id.title)

    override fun refreshState(actualData: ComponentData) {
        val titleDescription =
            actualData.data[TitleDescriptionComponent::class.java] as? TitleDescriptionComponent
        if (titleDescription != null) {
            title.text = titleDescription.title
        } else {
            // The title is cleared when the component is missing, so a reused holder does not keep
            // an earlier row's title.
            title.text = null
        }
    }
}
