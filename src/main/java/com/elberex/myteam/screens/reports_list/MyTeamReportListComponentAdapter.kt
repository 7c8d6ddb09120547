/*
 * Lists reports under group titles. getItemViewType picks the group holder for components with
 * IsGroupComponent and the report holder, which gets the click listener, for the rest. After each
 * normal bind, the row's selected state is set from IsSelectedComponent.
 */
package com.elberex.myteam.screens.reports_list

import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The report list: group titles (view type 0) and reports (view type 1); the report opened beside
 * the list on a tablet is shown selected.
 */
class MyTeamReportListComponentAdapter(
    private val clickListener: OnComponentClickListener
) : ComponentAdapter() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> =
        if (type == TYPE_GROUP) MyTeamReportGroupHolder(parent) else MyTeamReportItemViewHolder(parent, clickListener)

    override fun getItemViewType(position: Int): Int =
        if (IsGroupComponent in items[position]) TYPE_GROUP else TYPE_REPORT

    override fun onBindViewHolder(holder: ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>, position: Int) {
        super.onBindViewHolder(holder, position)
        // This is set on every bind, not only when true, so a recycled row does not keep the
        // selection of the item it showed before.
        holder.itemView.isSelected = IsSelectedComponent in items[position]
    }

    companion object {
        const val TYPE_GROUP = 0
        const val TYPE_REPORT = 1
    }
}
