/*
 * Turns a map of group rows to their child rows into an expandable list with sticky headers.
 * getItemViewType marks items carrying IsGroupComponent as headers. Header clicks, from either the
 * row holder or the sticky header, toggle that group through onExpandClick. Selection is stored as
 * an IsSelectedComponent on the item itself, and binding reads it to set the view's selected
 * state. Each bound item also records its current position in an AdapterPositionComponent.
 */
package com.elberex.core.data.components

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.data.AdapterPositionComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.screens.empty.emptyPresenter
import com.elberex.core.view.adapters.expandable.ExpandableListAdapter
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.core.view.decorators.StickHeaderItemDecoration
import com.elberex.screens.types.base.presenter.Presenter
import com.elberex.viewdsl.frame
import com.elberex.viewdsl.materialView
import com.elberex.viewdsl.titleHigh
import com.elberex.viewdsl.verticalArrow

@Suppress("MemberVisibilityCanBePrivate")
abstract class ExpandableComponentAdapter :
    ExpandableListAdapter<Presenter<*, *, *, *>, ComponentData, ComponentData>(emptyPresenter),
    ExpandClickListener,
    StickHeaderItemDecoration.StickyHeaderInterface {

    protected var allExpanded: Boolean = false
    private var lastSelectedComponent: ComponentData? = null

    private val mData = mutableMapOf<ComponentData, List<ComponentData>>()

    /**
     * While every element is forced visible, no group can be expanded any further.
     */
    override fun canExpand(position: Int): Boolean {
        return super.canExpand(position) && !allExpanded
    }

    protected override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>?
    ): ExpandableViewHolder<Presenter<*, *, *, *>>
    = if (type == TYPE_HEADER) {
        DefaultHeaderHolder(
            parent.frame {
                materialView {
                    middle { titleHigh() }
                    right { verticalArrow() }
                }
            }, this
        )
    } else {
        EmptyExpandableComponentHolder(
            parent.frame()
        )
    }

    /**
     * Before delegating to the base adapter, this writes the bound position into the item's
     * AdapterPositionComponent. It updates an existing component in place or adds a new one. The
     * view's selected state mirrors whether IsSelectedComponent is present.
     */
    override fun onBindViewHolder(
        holder: ExpandableViewHolder<Presenter<*, *, *, *>>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        (visibleItems[position] as? ComponentData)?.let { data ->
            data.data[AdapterPositionComponent::class.java]?.let { it as? AdapterPositionComponent }
                ?.also { it.position = position }
                ?: run { data += AdapterPositionComponent(position) }
            holder.itemView.isSelected =
                data.data[IsSelectedComponent::class.java] is IsSelectedComponent
        }

        super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * The flag is the group's current state, so true collapses the group and false expands it.
     */
    override fun onExpandClick(expanded: Boolean, position: Int) {
        if (expanded) {
            collapseGroup(position)
        } else {
            expandGroup(position)
        }
    }

    /**
     * Copies the map into mData, which setSelected later scans, and then passes that internal map
     * to the base adapter.
     */
    fun setData(data: Map<ComponentData, List<ComponentData>>) {
        mData.clear()
        mData += data

        set(mData)
        notifyDataSetChanged()
    }

    /**
     * Clears the mark from the previous selection. If no selection was tracked, it scans only the
     * child lists in mData and clears the first child that carries the mark. Passing null only
     * clears.
     */
    open fun setSelected(item: ComponentData?) {
        lastSelectedComponent?.let {
            it.minusAssign<IsSelectedComponent>()
            refreshItem(it)
        } ?: run {
            mData.values.filterNotNull().flatten()
                .firstOrNull { IsSelectedComponent in it }?.also { data ->
                    data.minusAssign<IsSelectedComponent>()
                    refreshItem(data)
                }
        }

        item?.let {
            it += IsSelectedComponent
            refreshItem(it)
        }

        lastSelectedComponent = item
    }

    fun setAllExpandedElements(allExpanded: Boolean) {
        this.allExpanded = allExpanded
        // Integer.MAX_VALUE makes the minimum visible count unbounded, and false restores
        // minimalCount.
        val itemCount = if (allExpanded) Integer.MAX_VALUE else minimalCount
        setMinimalVisibleItems(itemCount)
    }

    private fun refreshItem(item: ComponentData) {
        // Items not found in items by equality are skipped rather than notified.
        items.indexOf(item).takeIf { it != -1 }?.also { pos -> notifyItemChanged(pos) }
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position) as ComponentData
        return if (item.data[IsGroupComponent::class.java] is IsGroupComponent) {
            TYPE_HEADER
        } else {
            TYPE_EMPTY
        }
    }

    /**
     * Walks upward to the nearest header at or above the position. For example, with headers at 0
     * and 3, position 5 gives 3. Returns NO_POSITION if there is no such header.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        for (i in itemPosition downTo 0) {
            if (getItemViewType(i) == TYPE_HEADER) {
                return i
            }
        }

        return RecyclerView.NO_POSITION
    }

    override fun isHeader(itemPosition: Int) = getItemViewType(itemPosition) == TYPE_HEADER

    /**
     * A click on any row of a group toggles the nearest header at or above that row.
     */
    override fun onClickHeader(childAdapterPosition: Int) {
        for (i in childAdapterPosition downTo 0) {
            if (isHeader(i)) {
                onExpandClick(isExpanded(i), i)
                return
            }
        }
    }

    companion object {
        const val TYPE_EMPTY = 0
        const val TYPE_HEADER = 1
    }
}
