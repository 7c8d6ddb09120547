/*
 * Single-choice adapter over a list it does not own. The selection is kept as positions, seeded
 * once from the items' selected flags and written back into each item's flag at bind time. A row
 * tap goes through setSelected, which redraws the old and new rows, and then reports the item to
 * the optional listener.
 */
package com.elberex.profile.screens.profile_settings.locale

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.profile.R

class LocaleAdapter(
    private val items: List<LocaleItem>,
    private val onClickListener: ((LocaleItem, position: Int) -> Unit)? = null
) : RecyclerView.Adapter<ButtonHolder>() {

    private val selectedPositions: MutableList<Int> = mutableListOf()

    private var selectionLoaded = false

    init {
        setHasStableIds(true)
        loadSelectionIfNeeded()
    }

    override fun getItemId(position: Int): Long = items[position].id

    private fun loadSelectionIfNeeded() {
        // An empty list does not mark the selection as loaded, so the flags are read on the first
        // call after the caller fills the list. Later refills keep the old positions.
        if (selectionLoaded || items.isEmpty()) return
        selectionLoaded = true
        items.forEachIndexed { index, buttonItem -> if (buttonItem.selected) selectedPositions.add(index) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_dialog_select_button, parent, false)
        return ButtonHolder(view) {
            // A holder that is being removed may have no position, and the tap is then ignored.
            val position = it.absoluteAdapterPosition.takeIf { p -> p != RecyclerView.NO_POSITION } ?: return@ButtonHolder
            setSelected(position)
            onClickListener?.invoke(items[position], position)
        }
    }

    override fun onBindViewHolder(holder: ButtonHolder, position: Int) {
        loadSelectionIfNeeded()
        items[position].selected = selectedPositions.contains(position)
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    fun setSelected(position: Int) {
        loadSelectionIfNeeded()
        // The old positions are copied so they can be redrawn as unselected. After the clear, the
        // tapped position is always added, which leaves it as the only selection.
        val selectedPositionsCopy = selectedPositions.toList()
        selectedPositions.clear()
        selectedPositionsCopy.forEach { notifyItemChanged(it) }
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position)
        } else {
            selectedPositions.add(position)
        }
        notifyItemChanged(position)
    }

    fun getSelectedItems(): List<LocaleItem> {
        loadSelectionIfNeeded()
        return selectedPositions.map { items[it] }
    }
}
