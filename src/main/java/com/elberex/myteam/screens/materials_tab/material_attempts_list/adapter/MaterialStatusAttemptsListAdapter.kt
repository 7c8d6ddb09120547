/*
 * Keeps its own copy of the attempt list, builds a MaterialAttemptViewHolder for each row, and
 * turns a holder click back into the item at that holder's position before calling listener.
 * setItems swaps the whole list and redraws every row.
 */
package com.elberex.myteam.screens.materials_tab.material_attempts_list.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.myteam.MyTeamResources
import com.elberex.myteam.data.models.MaterialAttemptModel

class MaterialStatusAttemptsListAdapter(
    val listener: (MaterialAttemptModel) -> Unit
) : RecyclerView.Adapter<MaterialAttemptViewHolder>() {

    private val items = ArrayList<MaterialAttemptModel>()

    init {
        setHasStableIds(true)
    }

    /**
     * Ids come from the item's position, so every item in the list has its own id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaterialAttemptViewHolder {
        return MaterialAttemptViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(MyTeamResources.layout.item_material_attempt, parent, false),
            clickListener = {
                items.getOrNull(it.absoluteAdapterPosition)?.let(listener)
            }
        )
    }

    override fun onBindViewHolder(holder: MaterialAttemptViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setItems(items: List<MaterialAttemptModel>) {
        // The items are copied into this adapter's list, so later changes to the caller's list
        // don't show until setItems runs again.
        this.items.clear()
        this.items.addAll(items)

        notifyDataSetChanged()
    }
}
