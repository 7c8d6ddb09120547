/*
 * Holds its own copy of the menu rows and builds each row in code as a single TextView with the
 * icon at its start. Binding sets a click listener that runs the row's action and then asks the
 * DismissPopup given at construction to close the popup.
 */
package com.elberex.core.view

import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The rows of a custom popup menu. A tap runs the row's action and closes the popup.
 */
class PopupMenuAdapter(
    private val dismissPopup: DismissPopup
) : RecyclerView.Adapter<PopupMenuAdapter.Holder>() {

    private val items = mutableListOf<MenuData>()

    /**
     * Replaces all rows and rebinds the whole list; later changes to the caller's list do not
     * show.
     */
    fun setItems(items: List<MenuData>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Padding and the icon gap are dp values turned into pixels: at density 3, rows get 48 px
        // side padding and 36 px vertical padding.
        val density = parent.resources.displayMetrics.density
        val text = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER_VERTICAL
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            val horizontal = (16 * density).toInt()
            val vertical = (12 * density).toInt()
            setPadding(horizontal, vertical, horizontal, vertical)
            compoundDrawablePadding = (12 * density).toInt()
        }
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.text.text = item.text
        // An iconId of 0 leaves the row without an icon.
        holder.text.setCompoundDrawablesRelativeWithIntrinsicBounds(item.iconId, 0, 0, 0)
        // Set on every bind, so a recycled row runs its current item's action. The action runs
        // before the popup closes.
        holder.text.setOnClickListener {
            item.listener()
            dismissPopup.dismiss()
        }
    }

    override fun getItemCount(): Int = items.size

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)
}
