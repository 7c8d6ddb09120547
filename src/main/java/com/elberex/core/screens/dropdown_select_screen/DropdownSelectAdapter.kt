/*
 * Chooses the dropdown row by the typeId each item carries: type 1 gets a checkbox row, type 2 a
 * radio row, and any other value the plain clickable row. Every holder sends clicks to the one
 * shared listener.
 */
package com.elberex.core.screens.dropdown_select_screen

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

open class DropdownSelectAdapter(protected val listener: OnComponentClickListener) :
    ComponentAdapter() {


    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> =
        when (type) {
            1 -> ItemViewHolder(
                inflateView(parent, R_2.layout.item_dropdown_checkbox),
                listener
            )
            2 -> ItemViewHolder(
                inflateView(parent, R_2.layout.item_dropdown_radio),
                listener
            )
            else -> DefaultItemViewHolder(
                inflateView(parent, R_2.layout.item_form_value_clickable),
                listener
            )
        }

    override fun getItemViewType(position: Int): Int {
        // Items without a TypeIdComponent map to 0 and get the default row. For example, typeId 2
        // picks the radio layout.
        return (items[position].data[TypeIdComponent::class.java] as? TypeIdComponent)?.typeId ?: 0
    }

    override fun addItems(items: List<ComponentData>) {
        // Appends without rebinding the existing rows. With 10 items and 5 added, positions 10 to
        // 14 are announced as inserted.
        val start = this.items.size
        this.items.addAll(items)
        notifyItemRangeInserted(start, items.size)
    }
}
