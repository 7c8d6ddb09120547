/*
 * Shows MaterialStatusModel rows in a RecyclerView and passes taps on a row to the listener given
 * to the constructor. setItems replaces the whole list and redraws every row. Each holder gets a
 * click callback that looks up the item at the holder's current position.
 */
package com.elberex.myteam.screens.materials_tab.material_status_list.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.myteam.R
import com.elberex.myteam.data.models.MaterialStatusModel

internal class MaterialStatusListAdapter(
    val listener: (MaterialStatusModel) -> Unit
) : RecyclerView.Adapter<MaterialStatusViewHolder>() {

    private val items = ArrayList<MaterialStatusModel>()

    init {
        setHasStableIds(true)
    }

    /**
     * Stable ids come from the item's hashCode, so equal items share an id. A position outside the
     * list falls back to the base RecyclerView id, which is NO_ID unless overridden.
     */
    override fun getItemId(position: Int): Long {
        return items.getOrNull(position)
            ?.hashCode()
            ?.toLong()
            ?: super.getItemId(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaterialStatusViewHolder {
        return MaterialStatusViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_material_status, parent, false)
        ) {
            // The position is read at click time, not bind time, so it follows moves. getOrNull
            // drops the click when the position is NO_POSITION (-1) or past the end, as can happen
            // mid-removal.
            val position = it.absoluteAdapterPosition
            val item = items.getOrNull(position)
            if (item != null) {
                listener(item)
            }
        }
    }

    override fun onBindViewHolder(holder: MaterialStatusViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Copies into the adapter's own list, so later adds or removals on the caller's list show only
     * after another setItems call.
     */
    fun setItems(items: List<MaterialStatusModel>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }
}
