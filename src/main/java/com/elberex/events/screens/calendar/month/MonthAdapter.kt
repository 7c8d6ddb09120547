/*
 * Shows a month grid of day cells in a RecyclerView and reports taps on days to the caller as the
 * day's date value. The adapter creates each DayHolder with a callback that looks up the tapped
 * row in the items list, and DayHolder.onBind maps a day's flags onto view states.
 */
package com.elberex.events.screens.calendar.month

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.gone
import com.elberex.core.visible
import com.elberex.events.R_2
import com.elberex.events.data.models.CalendarMonthUiModel

/**
 * The adapter never changes the list, so the item count is fixed by what the caller passes.
 * onDayClickListener receives a day's date value, not its row index.
 */
class MonthAdapter(
    val items: List<CalendarMonthUiModel.Day>,
    val onDayClickListener: (dayPosition: Int) -> Unit
) : RecyclerView.Adapter<MonthAdapter.DayHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R_2.layout.item_calendar_month_day, parent, false)
        return DayHolder(view) {
            // The clicked row is read at click time through bindingAdapterPosition, so a holder
            // reused for another day reports that day; days whose date is null, and a row with no
            // position yet, are ignored.
            val position = it.bindingAdapterPosition.takeIf { p -> p != RecyclerView.NO_POSITION } ?: return@DayHolder
            items[position].date?.let { dayPosition ->
                onDayClickListener(dayPosition)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: DayHolder, position: Int) {
        holder.onBind(items[position])
    }

    class DayHolder(
        view: View,
        private val listener: (DayHolder) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        /**
         * Looks up the views on every bind instead of caching them. Each call also sets the click
         * listener again, and that listener only hands this holder to the adapter's callback.
         */
        fun onBind(day: CalendarMonthUiModel.Day) {
            val title = itemView.findViewById<TextView>(R_2.id.title)
            val todayBackground = itemView.findViewById<View>(R_2.id.today_bg)

            itemView.setOnClickListener { listener(this) }

            title.text = day.title
            // A weekend is shown through the title's selected state and today through its disabled
            // state, so the layout styling has to respond to those states. Both branches set the
            // flag explicitly because a recycled holder keeps the previous day's state.
            if (day.isWeekend) title.isSelected = true else title.isSelected = false
            if (day.isToday) {
                title.isEnabled = false
                todayBackground.visible()
            } else {
                title.isEnabled = true
                todayBackground.gone()
            }
            // The is_new view is visible only when the day has events; hasEvents = false gives
            // GONE.
            itemView.findViewById<View>(R_2.id.is_new).visibility =
                if (day.hasEvents.not()) View.GONE else View.VISIBLE
        }

    }

}
