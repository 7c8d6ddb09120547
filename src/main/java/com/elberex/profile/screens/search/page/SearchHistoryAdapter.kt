/*
 * Shows past search queries in a RecyclerView and reports the tapped query string to the caller.
 * New lists go in through submit, and the AsyncListDiffer compares them with HistoryDiffCallback
 * off the main thread. It then dispatches the change notifications to this adapter. Both item
 * count and binding read the differ's currentList, so that list is the only source of items. Each
 * holder installs its click listener once when created, and the adapter's lambda resolves the item
 * from the holder's position at click time.
 */
package com.elberex.profile.screens.search.page

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.elberex.profile.R_2
import com.elberex.profile.data.models.SearchHistoryItemModel

class SearchHistoryAdapter(
        private val onItemClickListener: (String) -> Unit
) : RecyclerView.Adapter<SearchHistoryAdapter.ItemViewHolder>() {

    /**
     * The differ keeps currentList and sends updates to this adapter, so the adapter must never
     * hold its own copy of the items.
     */
    private val itemsAsyncDiffer = AsyncListDiffer(this, HistoryDiffCallback())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R_2.layout.item_history_query, parent, false)) {
            // getOrNull ignores clicks whose position is out of range, such as NO_POSITION (-1)
            // while a row is being removed.
            itemsAsyncDiffer.currentList.getOrNull(absoluteAdapterPosition)?.run {
                onItemClickListener.invoke(query)
            }
        }
    }

    override fun getItemCount(): Int {
        return itemsAsyncDiffer.currentList.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        itemsAsyncDiffer.currentList[position]?.run {
            holder.onBind(this)
        }
    }

    /**
     * The diff runs asynchronously, so currentList, and with it getItemCount, changes only after
     * the diff completes, not on return.
     */
    fun submit(items: List<SearchHistoryItemModel>) {
        itemsAsyncDiffer.submitList(items)
    }

    class HistoryDiffCallback : DiffUtil.ItemCallback<SearchHistoryItemModel>() {
        override fun areItemsTheSame(oldItem: SearchHistoryItemModel, newItem: SearchHistoryItemModel): Boolean {
            // Rows match by id, so a re-run query with the same id is animated as a change rather
            // than a remove and insert.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: SearchHistoryItemModel, newItem: SearchHistoryItemModel): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * The lambda has a receiver so the adapter can read this holder's position inside it.
     */
    class ItemViewHolder(view: View, onItemClickListener: ItemViewHolder.() -> Unit) : RecyclerView.ViewHolder(view) {
        init {
            itemView.setOnClickListener {
                onItemClickListener.invoke(this)
            }
        }

        fun onBind(item: SearchHistoryItemModel) {
            itemView.findViewById<TextView>(R_2.id.title).text = item.query
        }
    }
}
