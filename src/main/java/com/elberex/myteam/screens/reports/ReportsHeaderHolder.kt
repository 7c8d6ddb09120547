/*
 * Binds a report group's header. refreshState puts the group title from TitleDescriptionComponent
 * in the title view and turns the arrow by the expanded state. A tap reports the current state and
 * position to the OnExpandClick listener.
 */
package com.elberex.myteam.screens.reports

import android.view.View
import android.widget.TextView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.screens.empty.emptyPresenter
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.myteam.MyTeamResources
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The header of a group of a report ("Passed (3)"); a tap opens or closes the group.
 */
class ReportsHeaderHolder(view: View, listener: OnExpandClick) :
    ExpandableViewHolder<Presenter<*, *, *, *>>(view, emptyPresenter) {

    private val title: TextView? = view.findViewById(MyTeamResources.id.title)
    private val arrow: View? = view.findViewById(MyTeamResources.id.arrow)

    init {
        // isExpanded is read at the moment of the tap, so the listener gets the state as it was
        // before any change.
        view.setOnClickListener { listener.onClick(isExpanded, adapterPosition) }
    }

    override fun refreshState(actualData: Any?) {
        title?.text = ((actualData as? ComponentData)?.data?.get(TitleDescriptionComponent::class.java) as? TitleDescriptionComponent)?.title
        arrow?.rotation = if (isExpanded) 180f else 0f
    }
}
