/*
 * Shows a list of integer certificate counts as RecyclerView rows, each with a pluralized title,
 * and reports the tapped row's count to onClickListener. Every holder shares one click lambda that
 * looks up the holder's current position in items at tap time. Each item value also serves as its
 * row's stable id. setItems replaces the whole list and redraws every row.
 */
package com.elberex.learningprograms.screens.details_trajectory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elberex.core.quantityString
import com.elberex.learning_programs.R_2

class CertificateAdapter(
    private val onClickListener: (Int) -> Unit
) : RecyclerView.Adapter<CertificateAdapter.ItemHolder>() {

    val items: MutableList<Int> = mutableListOf()

    /**
     * getOrNull drops taps whose position is stale or NO_POSITION (-1), for example on a row that
     * is being removed, so onClickListener only gets values still in items.
     */
    private val listener: (ItemHolder) -> Unit = { holder ->
        val item = items.getOrNull(holder.absoluteAdapterPosition)
        if (item != null) onClickListener(item)
    }

    init {
        setHasStableIds(true)
    }

    // The item value itself serves as the stable id
    override fun getItemId(position: Int): Long {
        // When the position is outside items, the id falls back to the base adapter's value, which
        // is RecyclerView.NO_ID.
        return items.getOrNull(position)?.toLong() ?: super.getItemId(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(
            LayoutInflater.from(parent.context).inflate(
                R_2.layout.item_trajectory_certificate,
                parent,
                false
            ),
            listener = listener,
        )
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position]
        holder.onBind(item)
    }

    class ItemHolder(
        itemView: View,
        val listener: (ItemHolder) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        private val title: TextView = itemView.findViewById(R_2.id.title)

        init {
            // The holder passes itself rather than a value fixed at creation, so a recycled holder
            // still reports the item it currently shows.
            itemView.setOnClickListener { listener(this) }
        }

        fun getItemView(): View = itemView

        fun onBind(certsCount: Int) {
            title.text = itemView.context.quantityString(
                R_2.plurals.common_certificates_text,
                certsCount,
                certsCount,
            )
        }
    }

    /**
     * Using this instead of editing items directly keeps the list and the displayed rows in sync.
     */
    fun setItems(data: List<Int>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

}
