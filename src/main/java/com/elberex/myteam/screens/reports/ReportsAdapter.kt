/*
 * Feeds a grouped, expandable report list. setData takes a map from each group item to its
 * children and hands it to the base expandable adapter, which decides which rows are visible. Each
 * row's view type is picked from the components the item carries. Header rows drive both the
 * sticky-header decoration and expand or collapse on click. One item at a time can be marked
 * selected, and changing it redraws both the old and the new row.
 */
package com.elberex.myteam.screens.reports

import android.view.View
import android.view.ViewGroup
import com.elberex.core.data.ArcSectorComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.EmptyComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.screens.empty.emptyPresenter
import com.elberex.core.view.adapters.expandable.ExpandableListAdapter
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.core.view.decorators.StickHeaderItemDecoration
import com.elberex.myteam.MyTeamResources
import com.elberex.screens.types.base.presenter.Presenter

class ReportsAdapter(val listener: OnExpandClick, val componentClickListener: ComponentClickListener) :
    ExpandableListAdapter<Presenter<*, *, *, *>, ComponentData, ComponentData>(
        emptyPresenter
    ),
    StickHeaderItemDecoration.StickyHeaderInterface {

    /**
     * These are the row view types; onCreateViewHolder maps any type it does not match to the
     * material row.
     */
    companion object{
        val TYPE_HEADER = 0
        val TYPE_ARC = 1
        val TYPE_MATERIAL = 2
        val TYPE_EMPTY = 3
    }

    private val mData: MutableMap<ComponentData, List<ComponentData>> =
        mutableMapOf()

    private var parent: ViewGroup? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ExpandableViewHolder<Presenter<*, *, *, *>> {
        this.parent = parent
        return when (type) {
            TYPE_HEADER -> ReportsHeaderHolder(inflateView(parent, MyTeamResources.layout.item_header_component_view), listener)
            TYPE_ARC -> ReportsArcSectorHolder(inflateView(parent, MyTeamResources.layout.item_arc_result))
            TYPE_EMPTY -> ReportsEmptyHolder(inflateView(parent, MyTeamResources.layout.item_empty_component))
            else -> ReportsMaterialHolder(inflateView(parent, MyTeamResources.layout.item_material_list_component), componentClickListener)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val x = getItem(position) as ComponentData
        // The checks run in this order, so an item carrying both ArcSectorComponent and
        // IsGroupComponent becomes TYPE_ARC, not a header, and an item with none of the three
        // becomes a material row.
        return when {
            x.data[ArcSectorComponent::class.java] is ArcSectorComponent -> TYPE_ARC
            x.data[EmptyComponent::class.java] is EmptyComponent -> TYPE_EMPTY
            x.data[IsGroupComponent::class.java] is IsGroupComponent -> TYPE_HEADER
            else -> TYPE_MATERIAL
        }

    }


    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        if (itemPosition < 0)
            return -1

        // Walks back from itemPosition towards 0; with headers at 0 and 4, item 6 checks 6, 5 and
        // 4 and returns 4. If no header is found at or before it, -1 is returned.
        for (i in 0..itemPosition) {
            val actualPosition = itemPosition - i
            val isHeader = isHeader(actualPosition)
            if (isHeader) {
                return actualPosition
            }
        }

        return -1
    }

    override fun isHeader(itemPosition: Int): Boolean {
        return getItemViewType(itemPosition) == TYPE_HEADER
    }

    override fun onClickHeader(childAdapterPosition: Int) {
        // Toggles the nearest header at or above the clicked position, so a click inside a group
        // acts on that group's header; nothing happens if no header comes before it.
        for (i in childAdapterPosition downTo 0) {
            if (isHeader(i)) {
                if (isExpanded(i)) {
                    collapseGroup(i)
                } else {
                    expandGroup(i)
                }
                break
            }
        }
    }

    override fun onBindViewHolder(
        holder: ExpandableViewHolder<Presenter<*, *, *, *>>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val item = visibleItems[position]

        if (item is ComponentData) {
            // Selection is compared with ==, so an equal item marks the row selected even when it
            // is a different instance.
            holder.itemView.isSelected = item == selected

        }

        super.onBindViewHolder(holder, position, payloads)
    }

    fun setData(data: Map<ComponentData, List<ComponentData>>) {
        // The entries are copied into mData, so later changes to the caller's map do not reach the
        // adapter.
        mData.clear()
        mData.putAll(data)
        set(mData)
        notifyDataSetChanged()
    }

    private var selected: ComponentData? = null
    fun getSelectedItem(): ComponentData? {
        return selected
    }

    fun setSelected(item: ComponentData?) {
        val oldValue = selected

        selected = item
        if (oldValue != null) {
            refreshItem(oldValue)
        }
        if (selected != null) {
            refreshItem(selected!!)
        }
    }

    private fun refreshItem(item: ComponentData){
        // Looks the item up in items; if it is absent, no row is notified.
        val indexOf = items.indexOf(item)
        if (indexOf != -1){
            notifyItemChanged(indexOf)
        }
    }
}
