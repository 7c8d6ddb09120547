/*
 * Shows a list of modules, one inflated row each with the module's name, and passes the tapped
 * module to the listener. setItems replaces the whole list and redraws every row.
 */
package com.elberex.myteam.screens.materials_tab.module_list.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.myteam.MyTeamResources
import com.elberex.myteam.data.models.MaterialModuleModel

/**
 * The modules of the materials tab, one row each; a tap gives the module to [listener].
 */
class MaterialModuleListAdapter(
    private val listener: (MaterialModuleModel) -> Unit,
) : RecyclerView.Adapter<MaterialModuleListAdapter.ModuleHolder>() {

    /**
     * The adapter keeps its own list, so later changes to the list passed in do not reach the
     * rows.
     */
    private val items = ArrayList<MaterialModuleModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModuleHolder =
        ModuleHolder(
            LayoutInflater.from(parent.context)
                .inflate(MyTeamResources.layout.item_myteam_material_module, parent, false)
        )

    override fun onBindViewHolder(holder: ModuleHolder, position: Int) = holder.bind(items[position])

    override fun getItemCount(): Int = items.size

    /**
     * The old items are dropped first, so an empty list clears the rows.
     */
    fun setItems(items: List<MaterialModuleModel>) {
        this.items.clear()
        this.items.addAll(items)
        // Every row is redrawn, with no diff of old and new items.
        notifyDataSetChanged()
    }

    inner class ModuleHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title = view.findViewById<TextView>(MyTeamResources.id.title)

        fun bind(item: MaterialModuleModel) {
            title.text = item.name
            // The listener is set again on every bind, so a recycled row reports the module it
            // shows now.
            itemView.setOnClickListener { listener(item) }
        }
    }
}
