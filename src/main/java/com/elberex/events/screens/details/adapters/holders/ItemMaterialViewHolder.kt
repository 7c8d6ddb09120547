/*
 * Shows an event's materials as a horizontal strip of file cards. The outer holder creates one
 * EventMaterialsAdapter and attaches it once, in init, with a horizontal LinearLayoutManager. Each
 * onBind then replaces that adapter's whole item list. The nested adapter inflates a card for each
 * file and gives every card holder the same click callback. On bind, a card holder stores its
 * file's url and share flag, so a tap reports the values of the file it currently shows.
 */
package com.elberex.events.screens.details.adapters.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.events.R
import com.elberex.events.data.repository.EventModel
import com.elberex.events.screens.details.adapters.EventDetailsAdapter

internal class ItemMaterialViewHolder(
    view: View,
    onClickListener: (url: String, allowShare: Boolean) -> Unit
) : RecyclerView.ViewHolder(view) {

    private val title: TextView = view.findViewById(R.id.title)
    private val adapter = EventMaterialsAdapter(onClickListener)
    private val list: RecyclerView by lazy {
        itemView.findViewById(R.id.list)
    }

    init {
        with(list) {
            layoutManager = LinearLayoutManager(
                itemView.context,
                RecyclerView.HORIZONTAL,
                false
            )
            // The qualified this is needed because inside with(list) a bare adapter would resolve
            // to the RecyclerView's own adapter property.
            this.adapter = this@ItemMaterialViewHolder.adapter
        }
    }

    fun onBind(item: EventDetailsAdapter.Item.Materials) {
        adapter.setItems(item.items)
    }

    class EventMaterialViewHolder(
        view: View,
        onClickListener: (url: String, allowShare:Boolean) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        private val title: TextView by lazy {
            itemView.findViewById(R.id.title)
        }

        /**
         * This is overwritten on every bind because holders are recycled; the click listener set
         * in init reads these fields when tapped, not when created.
         */
        var fileUrl = ""

        var allowShare = false

        init {
            itemView.setOnClickListener {
                onClickListener(fileUrl, allowShare)
            }
        }

        fun onBind(item: EventModel.File) {
            fileUrl = item.file.url
            allowShare = item.share
            // A file with an empty name falls back to the generic common_pdf_title label.
            title.text = item.file.name.takeIf {
                it.isNotEmpty()
            } ?: itemView.context.getText(R.string.common_pdf_title)
        }
    }

    class EventMaterialsAdapter(
        val onClickListener: (url: String, allowShare: Boolean) -> Unit
    ) : RecyclerView.Adapter<EventMaterialViewHolder>() {

        private val items = arrayListOf<EventModel.File>()

        fun getItem(position: Int) = items[position]

        override fun getItemCount() = items.count()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventMaterialViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_event_material_pdf, parent, false)
            return EventMaterialViewHolder(view, onClickListener)
        }

        override fun onBindViewHolder(holder: EventMaterialViewHolder, position: Int) {
            holder.onBind(items[position])
        }

        /**
         * The items are copied into this adapter's own list, clearing it first, so a repeated bind
         * never appends duplicates; notifyDataSetChanged then redraws every card.
         */
        fun setItems(items: List<EventModel.File>) {
            this.items.clear()
            this.items.addAll(items)
            notifyDataSetChanged()
        }
    }
}
