/*
 * Shows a team-selection row whose title is the TitleComponent stored in the bound component data.
 * Tapping the row sends that data to the presenter with the tag "team_select_click".
 */
package com.elberex.myteam.screens.employees.adapters

import android.view.ViewGroup
import android.widget.TextView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.inflate
import com.elberex.myteam.MyTeamResources
import com.elberex.myteam.screens.employees.EmployeesPresenter

internal class MyTeamSelectTeamHolder(parent: ViewGroup, val presenter: EmployeesPresenter) : ComponentHolder(parent.inflate(MyTeamResources.layout.item_team_select)) {
    private val titleView: TextView = itemView.findViewById(MyTeamResources.id.title)

    init {
        itemView.setOnClickListener {
            // actualData is read at tap time, not at construction, so the data bound most recently
            // is sent.
            presenter.onComponentClick(actualData, "team_select_click")
        }
    }

    override fun refreshState(actualData: ComponentData?) {
        // If the data is null, has no TitleComponent entry or holds another type, the as? cast
        // yields null and the title is cleared.
        titleView.text = (actualData?.data?.get(TitleComponent::class.java) as? TitleComponent)?.title
    }
}
