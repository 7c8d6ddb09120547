/*
 * Feeds a two-level expandable list. set turns top-level ComponentData into headers mapped to
 * their ListComponent children and passes that map to the base adapter. View types depend on
 * whether an item carries a ListComponent, so headers get ExpandableMaterialGroupHolder and every
 * other item gets a material holder. Each bind writes the item's position into an
 * AdapterPositionComponent and copies IsSelectedComponent onto the row's selected state.
 * onItemClick keeps at most one item marked selected across all items and refreshes the rows it
 * changes.
 */
package com.elberex.core.screens.material_list

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.AdapterPositionComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.screens.empty.emptyPresenter
import com.elberex.core.view.adapters.expandable.ExpandableListAdapter
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.screens.types.base.presenter.Presenter

open class ExpandableMaterialsComponentAdapter(
    minimalVisibleCount: Int,
    private val clickListener: OnComponentClickListener
) : ExpandableListAdapter<Presenter<*, *, *, *>, ComponentData, ComponentData>(emptyPresenter) {

    init {
        setMinimalVisibleItems(minimalVisibleCount)
        // Stable ids rely on getItemId below, which reads IdComponent values assigned in set.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        val item = getItem(position)
        return if (item is ComponentData) {
            val idComponent = item.data[IdComponent::class.java] as? IdComponent
            // Items without an IdComponent fall back to the base adapter's id.
            idComponent?.id?.toLong() ?: super.getItemId(position)
        } else super.getItemId(position)
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item is ComponentData) {
            // A row is a header only if it carries a ListComponent; TypeIdComponent is not
            // consulted here.
            val isGroup = item.data[ListComponent::class.java] is ListComponent
            if (isGroup) TYPE_HEADER else TYPE_MATERIAL
        } else TYPE_MATERIAL
    }

    companion object {
        const val TYPE_HEADER = 2
        const val TYPE_MATERIAL = 3
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ExpandableViewHolder<Presenter<*, *, *, *>> {
        // Any type other than TYPE_MATERIAL builds a group holder. Its callback gets the current
        // flag, so an expanded group collapses and a collapsed one expands.
        return when (type) {
            TYPE_MATERIAL -> ExpandableMaterialListItemComponentHolder(
                inflateView(
                    parent,
                    R_2.layout.item_statused_material
                ), clickListener
            )
            else -> ExpandableMaterialGroupHolder(
                inflateView(
                    parent,
                    R_2.layout.item_statused_expandable_group
                )
            ) { position, isExpanded ->
                if (isExpanded) collapseGroup(position) else expandGroup(position)
            }
        }
    }

    override fun onBindViewHolder(
        holder: ExpandableViewHolder<Presenter<*, *, *, *>>,
        position: Int,
        payloads: kotlin.collections.MutableList<Any>
    ) {
        // The position indexes the visible list, and the cast requires every visible item to be
        // ComponentData.
        val item = getVisibleItems()[position] as ComponentData
        (item.data[AdapterPositionComponent::class.java] as? AdapterPositionComponent)?.let {
            // An existing component is updated in place; only the first bind adds a new one.
            it.position = position
        } ?: item.plusAssign(AdapterPositionComponent(position))
        holder.itemView.isSelected = item.data[IsSelectedComponent::class.java] is IsSelectedComponent
        // Position and selection are set on the item and row before the base bind runs.
        super.onBindViewHolder(holder, position, payloads)
    }

    // Each group item becomes a header whose children come from its ListComponent
    fun set(data: List<ComponentData>) {
        val map = mutableMapOf<ComponentData, List<ComponentData>>()
        data.forEach {
            // Every top-level item is tagged TYPE_HEADER, even one without a ListComponent.
            it.plusAssign(TypeIdComponent(TYPE_HEADER))
            // The id equals the number of groups already mapped; for three items that all have
            // lists this gives 0, 1, 2.
            it.plusAssign(IdComponent(map.size))
            val listData = it.data[ListComponent::class.java] as? ListComponent
            // Only items with a ListComponent are mapped, so the others are not part of what is
            // passed to super.
            listData?.let { component -> map.put(it, component.items) }
        }
        super.set(map)
    }

    fun onItemClick(item: ComponentData) {
        // The search covers all items, including collapsed children, not just visible rows.
        val oldSelected = items.find {
            it is ComponentData && it.data[IsSelectedComponent::class.java] is IsSelectedComponent
        } as? ComponentData
        // With no current selection, the item becomes selected. With a different selection, the
        // selection moves and both rows refresh. Tapping the already selected item changes nothing
        // but still refreshes it.
        if (oldSelected != null) {
            if (oldSelected != item) {
                oldSelected -= IsSelectedComponent
                item.plusAssign(IsSelectedComponent)
                refreshItem(oldSelected)
            }
        } else item.plusAssign(IsSelectedComponent)
        refreshItem(item)
    }

    private fun refreshItem(item: ComponentData) {
        // Looks the item up in the visible list; an item not found there is silently
        // not refreshed.
        val index = getVisibleItems().indexOf(item)
        if (index != -1) {
            notifyItemChanged(index)
        }
    }
}
