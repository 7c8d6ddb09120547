/*
 * Builds the event details screen as a list of sections: a details header, optional description
 * and schedule texts, and an optional materials block. submitData turns an EventDetailsUiModel
 * into Item entries and hands them to an AsyncListDiffer. The differ computes changes off the main
 * thread and then updates currentList, which item count, view types and binding all read from.
 * Each Item subclass maps to one view type constant and one holder, and the constructor callbacks
 * go to the holders that use them.
 */
package com.elberex.events.screens.details.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.elberex.events.R_2
import com.elberex.events.data.models.EventDetailsUiModel
import com.elberex.events.data.repository.DayModel
import com.elberex.events.data.repository.EventModel
import com.elberex.events.screens.details.adapters.holders.ItemCommonViewHolder
import com.elberex.events.screens.details.adapters.holders.ItemDescriptionViewHolder
import com.elberex.events.screens.details.adapters.holders.ItemDetailsViewHolder
import com.elberex.events.screens.details.adapters.holders.ItemMaterialViewHolder
import kotlinx.coroutines.CoroutineScope

class EventDetailsAdapter(
    private val coroutineScope: CoroutineScope,
    private val addToCalendarListener: (sessionId: Int, dayId: Int) -> Unit,
    private val onLocationClickListener: (type: DayModel.Type, dayId: Int) -> Unit,
    private val onJoinListener: (eventId: Int) -> Unit,
    private val onLeaveListener: () -> Unit,
    private val onMaterialClickListener: (url: String, needShare: Boolean) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Passing this adapter lets the differ send change notifications to it directly. currentList
     * keeps the previous list until a diff completes.
     */
    private val itemsAsyncDiffer = AsyncListDiffer(this, EventDiffCallback())

    /**
     * Any other view type, such as -1 for a missing item, creates the empty ItemCommonViewHolder
     * in onCreateViewHolder.
     */
    companion object {
        const val TYPE_DETAILS = 1
        const val TYPE_DESCRIPTION = 3
        const val TYPE_MATERIALS = 4
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (type) {
            TYPE_DETAILS -> ItemDetailsViewHolder(
                coroutineScope,
                addToCalendarListener,
                onLocationClickListener,
                onJoinListener,
                onLeaveListener,
                view = inflater.inflate(R_2.layout.item_event_details, parent, false)
            )
            TYPE_DESCRIPTION -> ItemDescriptionViewHolder(
                view = inflater.inflate(R_2.layout.item_event_details_description, parent, false)
            )
            TYPE_MATERIALS -> ItemMaterialViewHolder(
                inflater.inflate(R_2.layout.item_event_details_materials, parent, false),
                onMaterialClickListener
            )
            else -> ItemCommonViewHolder(inflater.inflate(R_2.layout.item_empty, parent, false))
        }
    }

    /**
     * Each cast holds because getItemViewType picked the holder from the same item's class.
     * ItemCommonViewHolder is not bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is ItemDetailsViewHolder -> holder.onBind(item as Item.Details)
            is ItemDescriptionViewHolder -> holder.onBind(item as Item.Description)
            is ItemMaterialViewHolder -> holder.onBind(item as Item.Materials)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is Item.Details -> TYPE_DETAILS
            is Item.Description -> TYPE_DESCRIPTION
            is Item.Materials -> TYPE_MATERIALS
            // Reached only when the position lies outside currentList.
            null -> -1
        }
    }

    fun getItem(position: Int): Item? {
        return itemsAsyncDiffer.currentList.getOrNull(position)
    }

    override fun getItemCount(): Int {
        return itemsAsyncDiffer.currentList.size
    }

    /**
     * A null model submits an empty list and clears the screen. Sections keep a fixed order:
     * details, description, schedule, materials. For example, an event with a schedule but no
     * description or file gives two rows, Details and Description(SCHEDULE). A file is wrapped in
     * a one-element list.
     */
    fun submitData(data: EventDetailsUiModel?) {
        val items = mutableListOf<Item>()
        if (data != null) {
            items.add(Item.Details(data))
            data.event.description?.let {
                items.add(Item.Description(Item.Description.Type.DESCRIPTION, it))
            }
            data.event.schedule?.let {
                items.add(Item.Description(Item.Description.Type.SCHEDULE, it))
            }
            data.event.file?.let { items.add(Item.Materials(listOf(it))) }
        }
        itemsAsyncDiffer.submitList(items)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {})
        super.onAttachedToRecyclerView(recyclerView)
    }

    /**
     * The Item classes are plain classes, so equals is reference equality. Rows built by separate
     * submitData calls are therefore never treated as the same item. areContentsTheSame compares
     * only the subclass of the two items.
     */
    class EventDiffCallback : DiffUtil.ItemCallback<Item>() {
        override fun areItemsTheSame(oldItem: Item, newItem: Item) =
            newItem == oldItem

        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: Item, newItem: Item): Boolean {
            return when (newItem) {
                is Item.Description -> oldItem is Item.Description
                is Item.Details -> oldItem is Item.Details
                else -> false
            }
        }
    }

    /**
     * Each subclass is one section of the screen, and getItemViewType selects the view type from
     * it.
     */
    sealed class Item {
        class Details(val event: EventDetailsUiModel) : Item()
        class Description(val type: Type, val text: String) : Item() {
            enum class Type { DESCRIPTION, SCHEDULE }
        }

        class Materials(val items: List<EventModel.File>) : Item()
    }
}
