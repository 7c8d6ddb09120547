/*
 * Shows paged calendar days in a RecyclerView, one DayCalendarView per row filled with that day's
 * events. DayDiffCallback tells the paged adapter which rows changed. A tap on an event passes
 * from the view's item listener through DayHolder to the callback given to the adapter, carrying
 * only the event id.
 */
package com.elberex.events.screens.calendar.day

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.paging.PagedAdapter
import com.elberex.core.view.DayCalendarView
import com.elberex.events.R_2
import com.elberex.events.data.models.CalendarDayUiModel

class DayAdapter(private val onEventClickListener: (eventId: Int) -> Unit) :
    PagedAdapter<Int, CalendarDayUiModel, DayAdapter.DayHolder>(DayDiffCallback()) {

    class DayDiffCallback : DiffUtil.ItemCallback<CalendarDayUiModel>() {
        override fun areItemsTheSame(oldItem: CalendarDayUiModel, newItem: CalendarDayUiModel): Boolean {
            // Identity rests on the title alone, so two days with matching titles are diffed as
            // the same row.
            return oldItem.title == newItem.title
        }

        override fun areContentsTheSame(oldItem: CalendarDayUiModel, newItem: CalendarDayUiModel): Boolean {
            // Uses the model's equals, so any difference it detects rebinds the row.
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R_2.layout.item_calendar_day, parent, false)
        return DayHolder(view) { id -> onEventClickListener.invoke(id) }
    }

    override fun onBindViewHolder(holder: DayHolder, position: Int) {
        // When getItem returns null, the holder is left unbound and keeps whatever it showed
        // before.
        getItem(position)?.let { holder.onBind(it) }
    }

    fun getItemByPosition(position: Int) = getItem(position)

    class DayHolder(view: View, val onItemClickListener: (eventId: Int) -> Unit) :
        RecyclerView.ViewHolder(view) {
        fun onBind(day: CalendarDayUiModel) {
            // Each bind looks the view up again and replaces its click listener, so a recycled
            // holder always reports through this holder's callback.
            val calendarDay = itemView.findViewById<DayCalendarView>(R_2.id.calendar_day)

            calendarDay.setOnItemClickListener(object : DayCalendarView.OnItemClickListener {
                override fun onItemClick(item: DayCalendarView.Item) {
                    onItemClickListener.invoke(item.eventId)
                }
            })

            // Copies each event field by field into the view's own Item type in the order id,
            // start, end, name, color, and keeps the list order.
            val items = day.items.map {
                DayCalendarView.Item(
                    it.eventId,
                    it.startDate,
                    it.endDate,
                    it.name,
                    it.color
                )
            }

            calendarDay.setItems(items, day.isToday)
        }
    }
}
