/*
 * Binds a private copy of the material items to MaterialHolder rows, reports clicks as the item at
 * the holder's current position, and signals the scroll listener when the last row binds; setItems
 * replaces the list, addItems appends to it.
 */
package com.elberex.myteam.screens.materials_tab.material_list.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.services.OnDownScrollListener
import com.elberex.myteam.MyTeamResources
import com.elberex.myteam.data.models.MaterialItemModel

internal class MaterialsAdapter(private val nextPageListener: OnDownScrollListener,
                                private val listener: (MaterialItemModel) -> Unit) : RecyclerView.Adapter<MaterialHolder>() {

    private val items = ArrayList<MaterialItemModel>()

    init {
        // Ids come from each item's id, so items are expected to have distinct ids.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        return items[position].id.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaterialHolder {
        return MaterialHolder(
            LayoutInflater.from(parent.context).inflate(
                MyTeamResources.layout.item_myteam_training,
                parent,
                false
            )
        ) {
            // A holder with no position reads -1, getOrNull yields null and the click is dropped.
            items.getOrNull(bindingAdapterPosition)?.let { listener(it) }
        }
    }

    override fun onBindViewHolder(holder: MaterialHolder, position: Int) {
        holder.bind(items[position])
        // Fires on every bind of the last row, rebinds included, so it may fire repeatedly.
        if (position == itemCount - 1) {
            nextPageListener.onScrollIsDown()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setItems(items: List<MaterialItemModel>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun addItems(items: List<MaterialItemModel>) {
        this.items.addAll(items)
        // With 20 items and 10 added, positions 20 to 29 are inserted.
        notifyItemRangeInserted(this.items.size - items.size, items.size)
    }

}
