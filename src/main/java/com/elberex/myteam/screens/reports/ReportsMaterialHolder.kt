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
 * A row of a report: an employee or a material with its figure (last activity, count, score).
 */
class ReportsMaterialHolder(view: View, listener: ComponentClickListener) :
    ExpandableViewHolder<Presenter<*, *, *, *>>(view, emptyPresenter) {

    private val title: TextView? = view.findViewById(MyTeamResources.id.title)
    private val description: TextView? = view.findViewById(MyTeamResources.id.description)

    init {
        // The row layout is shared with the plain material rows: the report shows its two lines
        view.findViewById<View>(MyTeamResources.id.material_view)?.visibility = View.GONE
        title?.visibility = View.VISIBLE
        description?.visibility = View.VISIBLE
        view.setOnClickListener { (actualData as? ComponentData)?.let(listener::onClickComponent) }
    }

    override fun refreshState(actualData: Any?) {
        val text = (actualData as? ComponentData)?.data?.get(TitleDescriptionComponent::class.java) as? TitleDescriptionComponent
        title?.text = text?.title
        description?.text = text?.description
    }

    override fun canExpand(): Boolean = false
}
