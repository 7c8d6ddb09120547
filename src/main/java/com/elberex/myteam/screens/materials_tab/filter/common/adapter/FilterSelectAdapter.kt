/*
 * A RecyclerView adapter that shows filter items as checkboxes and remembers which item ids are
 * checked. A row tap goes from the holder's click listener to the callback built in
 * onCreateViewHolder. That callback toggles the id, redraws the row and then calls the constructor
 * listener. Selection is kept by id rather than by position, so it survives setItems replacing the
 * list.
 */
package com.elberex.myteam.screens.materials_tab.filter.common.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.elberex.myteam.R as MyTeamResources
import com.elberex.myteam.data.models.filter.FilterSelectItem

class FilterSelectAdapter(
    private val listener: (FilterSelectItem, Int) -> Unit
) :
    RecyclerView.Adapter<FilterSelectAdapter.CheckButtonHolder>() {

    private val items = mutableListOf<FilterSelectItem>()
    /**
     * This may hold ids that no current item has; getSelectedItems leaves those out.
     */
    val selectedIds: MutableList<Int> = mutableListOf()

    class CheckButtonHolder(
        view: View,
        val listener: (CheckButtonHolder) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        private val radioButton: CheckBox = itemView.findViewById(MyTeamResources.id.item)

        init {
            // The whole row takes the click, and the holder passes itself so that its position is
            // read at click time.
            itemView.setOnClickListener {
               listener(this)
            }
        }

        internal fun bind(item: FilterSelectItem, selected: Boolean) {
            radioButton.text = item.title
            radioButton.isChecked = selected
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckButtonHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(MyTeamResources.layout.item_filter_checkbox, parent, false)
        return CheckButtonHolder(view) {
            val position = it.absoluteAdapterPosition
            // A click is ignored while the holder has no adapter position, such as during removal.
            if (position == RecyclerView.NO_POSITION) return@CheckButtonHolder
            toggleSelected(position)
            listener(items[position], position)
        }
    }

    private fun toggleSelected(position: Int) {
        val item = items[position]
        // For example, with selectedIds [3, 7], a tap on id 7 gives [3], and a tap on id 5 then
        // gives [3, 5].
        if (selectedIds.contains(item.id))
            selectedIds.remove(item.id)
        else
            selectedIds.add(item.id)
        notifyItemChanged(position)
    }

    override fun onBindViewHolder(holder: CheckButtonHolder, position: Int) {
        val item: FilterSelectItem = items[position]
        holder.bind(item, selectedIds.contains(item.id))
    }

    override fun getItemCount(): Int = items.size

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<FilterSelectItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun setSelected(itemIds: List<Int>) {
        this.selectedIds.clear()
        this.selectedIds.addAll(itemIds)
        notifyDataSetChanged()
    }

    fun getSelectedItems(): List<FilterSelectItem> {
        // The result follows the order of items, not the order in which ids were selected.
        return items.filter { selectedIds.contains(it.id) }
    }

}
