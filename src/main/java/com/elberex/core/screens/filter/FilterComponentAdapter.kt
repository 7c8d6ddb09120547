/*
 * Builds the filter list rows and keeps their selection state. Each ComponentData picks its row
 * kind through a TypeIdComponent: a group title, hint, radio, checkbox, switch or select holder.
 * Option holders report taps to the shared click listener. setSelectedInGroup then updates the
 * IsSelectedComponent flags, and radio rows are exclusive within their parent group.
 */
package com.elberex.core.screens.filter

import android.view.View
import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.AdapterPositionComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.EmptyComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.inflate
import com.elberex.core.toggle
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class FilterComponentAdapter(
    val clickListener: OnComponentClickListener
) : ComponentAdapter() {

    companion object {
        const val TypeGroup = 0
        const val TypeRadio = 1
        const val TypeCheckbox = 2
        const val TypeSwitch = 3
        const val TypeHint = 4
        const val TypeSelect = 5
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>?
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        // Unknown type ids get an empty placeholder view, so unexpected data renders as nothing
        // instead of failing.
        return when (type) {
            TypeGroup -> FilterGroupTitleHolder(parent.inflate(R_2.layout.item_filter_group_title))
            TypeRadio -> FilterOptionHolder(parent.inflate(R_2.layout.item_filter_radio), clickListener)
            TypeCheckbox -> FilterOptionHolder(parent.inflate(R_2.layout.item_filter_checkbox), clickListener)
            TypeSwitch -> FilterOptionHolder(parent.inflate(R_2.layout.item_filter_toggle), clickListener)
            TypeHint -> FilterGroupTitleHolder(parent.inflate(R_2.layout.item_filter_group_hint))
            TypeSelect -> FilterSelectOptionHolder(parent.inflate(R_2.layout.item_filter_select), clickListener)
            else -> EmptyComponentHolder(View(parent.context))
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position] as ComponentData
        // Items without a TypeIdComponent fall back to the base adapter's view type.
        return (item.data[TypeIdComponent::class.java] as? TypeIdComponent)?.typeId ?: super.getItemViewType(position)
    }

    fun setSelectedInGroup(item: ComponentData, parentId: Int, selected: Boolean? = null) {
        val typeId = (item.data[TypeIdComponent::class.java] as? TypeIdComponent)?.typeId

        if (typeId == TypeRadio) {
            // Radio: select this item and deselect the rest of its group
            item += IsSelectedComponent
            // The group is every item whose ParentIdComponent id equals parentId, so the tapped
            // item is included when it carries that id.
            val list = items.filter { (it.data[ParentIdComponent::class.java] as? ParentIdComponent)?.id == parentId }
            // Tracks the smallest adapter position in the group. For example, members at 4, 5 and
            // 6 give 4, so the refresh starts at the group's first row.
            var position = Int.MAX_VALUE
            list.forEach {
                (it.data[AdapterPositionComponent::class.java] as? AdapterPositionComponent)?.position?.let {  position = Math.min(position, it) }
                // Compared by identity, so only this exact instance keeps its selected flag.
                if (it !== item) it -= IsSelectedComponent
            }
            notifyItemRangeChanged(position, position + list.count())
        } else {
            // A null value toggles the flag, while true and false set or clear it.
            when (selected) {
                null -> item.toggle(IsSelectedComponent)
                true -> item += IsSelectedComponent
                false -> item -= IsSelectedComponent
            }
            notifyItemChanged(item)
        }
    }

    fun getComponentItems(): List<ComponentData> {
        return this.items
    }
}
