/*
 * Adapter for a chip list that keeps its own list of ComponentData and creates a ChipHolder from
 * the item_tag layout for every view type.
 */
package com.elberex.core.view.adapters.tags

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.types.base.presenter.Presenter

class ChipsAdapter<P>(presenter: P) : ListAdapter<P, ComponentData, ChipHolder<P>>(
    presenter
)
        where P : Presenter<*, *, *, *>, P : ChipListener {

    private val items: MutableList<ComponentData> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: P): ChipHolder<P> {
        return ChipHolder(inflateView(parent, R_2.layout.item_tag), presenter)
    }

    override fun getItem(position: Int): ComponentData = items[position]

    override fun getItemCount(): Int = items.size

    /**
     * Copies the given elements into the internal list, so later changes to the caller's list
     * don't show until set is called again. Every call redraws the whole list, and an empty list
     * clears it.
     */
    fun set(list: List<ComponentData>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }
}
