package com.elberex.myteam.screens.materials_tab.task_details.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elberex.myteam.data.models.ItemModel

/**
 * The base row of a task answer under review; as is, an empty row that shows nothing.
 */
open class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    open fun bind(item: ItemModel) = Unit
}
