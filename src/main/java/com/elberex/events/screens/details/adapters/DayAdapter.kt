/*
 * Lists the days of an event session and passes each day's calendar and location taps to the
 * screen through two callbacks. submitItems replaces the backing list in place and sends
 * RecyclerView notifications sized from the old and new lengths. Click handling reads the tapped
 * row from the list at tap time.
 */
package com.elberex.events.screens.details.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.events.R_2
import com.elberex.events.data.models.DayUiModel
import com.elberex.events.data.repository.DayModel
import com.elberex.events.screens.details.adapters.holders.ItemDayViewHolder

class DayAdapter(
    private val addToCalendarListener: (sessionId: Int, dayId: Int) -> Unit,
    private val onLocationClickListener: (type: DayModel.Type, dayId: Int) -> Unit
) : RecyclerView.Adapter<ItemDayViewHolder>() {

    /**
     * The list is public and mutable, so a caller that edits it directly must notify the adapter
     * itself; submitItems does that notification.
     */
    val items: MutableList<DayUiModel> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemDayViewHolder {
        return ItemDayViewHolder(
            view = LayoutInflater.from(parent.context)
                .inflate(R_2.layout.item_event_session_day, parent, false),
            onClickListener = click@{ holder, it ->
                val model = items.getOrNull(holder.bindingAdapterPosition) ?: return@click
                when (it) {
                    ItemDayViewHolder.Action.CALENDAR -> {
                        addToCalendarListener(model.day.sessionId, model.day.id)
                    }
                    ItemDayViewHolder.Action.LOCATION -> {
                        onLocationClickListener(model.day.type, model.day.id)
                    }
                }
            }
        )
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ItemDayViewHolder, position: Int) {
        holder.onBind(items[position])
    }

    /**
     * Every shared position is reported changed, and only the tail is inserted or removed. For
     * example, 5 old and 3 new rows give oldSize 3 and diff -2, so rows 0–2 change and 2 rows are
     * removed starting at index 3. Both counts must be taken before items is cleared.
     */
    fun submitItems(days: List<DayUiModel>) {
        val diff = days.size - items.size
        val oldSize = minOf(days.size, items.size)
        items.clear()
        items.addAll(days)
        notifyItemRangeChanged(0, oldSize)
        when {
            diff > 0 -> notifyItemRangeInserted(oldSize, diff)
            diff < 0 -> notifyItemRangeRemoved(oldSize, -diff)
        }
    }
}
