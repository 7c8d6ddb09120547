/*
 * Shows a paged, vertical list of calendar months, where each row holds a title, a row of week-day
 * names and a nested grid of days. Pages arrive through submitData from the owning screen. Each
 * bind rebuilds a row's week-day labels and its grid adapter from the row's model. A scroll
 * listener added on attach reports, each time scrolling settles, whether the first fully visible
 * month contains today. Day clicks pass down unchanged to every nested day grid.
 */
package com.elberex.events.screens.calendar.month

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.paging.PagedAdapter
import com.elberex.events.R_2
import com.elberex.events.data.models.CalendarMonthUiModel

/**
 * isCurrentMonthListener gets a Boolean each time scrolling becomes idle. onDayClickListener goes
 * to every holder and on to its MonthAdapter, so one lambda serves all months.
 */
internal class CalendarAdapter(
    private val isCurrentMonthListener: (Boolean) -> Unit,
    val onDayClickListener: (Int) -> Unit,
) : PagedAdapter<Int, CalendarMonthUiModel, CalendarAdapter.MonthItemViewHolder>(MonthDiffCallback()) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): MonthItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R_2.layout.item_calendar_month, parent, false)
        return MonthItemViewHolder(
            view,
            onDayClickListener
        )
    }

    override fun onBindViewHolder(
        holder: MonthItemViewHolder,
        position: Int,
    ) {
        // When getItem yields null, the holder is not rebound and keeps whatever it showed before.
        getItem(position)?.let {
            holder.onBind(it)
        }
    }

    fun getItemByPosition(position: Int): CalendarMonthUiModel? {
        return getItem(position)
    }

    /**
     * Scans the loaded months in order for the first one whose days include an isToday day. first
     * throws NoSuchElementException when no month has one, and scrollToCurrentDate catches that.
     */
    fun getItemPositionOfCurrentDate(): Int {
        return getItems().first { model ->
            model.days.any {
                it.isToday
            }
        }.let {
            // indexOf finds the month again by equality, so if two models are equal the earlier
            // index is returned.
            getItems().indexOf(it)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Starts at -1, which matches none of RecyclerView's scroll states, so the first
            // reported state always passes the change check below.
            private var prevState: Int = -1
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int,
            ) {
                // Repeated reports of the same state are ignored, so the idle branch runs once per
                // transition into idle.
                if (prevState != newState) {
                    prevState = newState
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // -1 means no item is completely visible
                        val itemPosition =
                            (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition()
                                ?.let {
                                    if (it == -1) {
                                        null
                                    } else {
                                        it
                                    }
                                }
                        // When no month is fully visible, or the visible month lacks today, the
                        // result is false. Settling on the month that holds today gives true.
                        val isCurrentMonth = itemPosition?.let { position ->
                            getItems()[position]?.days?.any {
                                it.isToday
                            }
                        } ?: false
                        isCurrentMonthListener.invoke(isCurrentMonth)
                    }
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        super.onAttachedToRecyclerView(recyclerView)
    }

    /**
     * Holds the views of one month row. The day grid gets a new adapter on every bind rather than
     * an updated one.
     */
    class MonthItemViewHolder(
        val view: View,
        val onDayClickListener: (Int) -> Unit,
    ) : RecyclerView.ViewHolder(view) {

        val monthTitle: TextView = view.findViewById(R_2.id.month_title)
        val weekDayNameConainer: LinearLayout = view.findViewById(R_2.id.week_day_name_container)
        val monthDaysContainer: RecyclerView = view.findViewById(R_2.id.month)

        fun onBind(item: CalendarMonthUiModel) {
            // Holders are reused, so old week-day labels are removed first. Otherwise each bind
            // would append another full set.
            weekDayNameConainer.removeAllViews()
            monthDaysContainer.removeAllViews()
            monthTitle.text = item.title
            val layoutInflater = LayoutInflater.from(itemView.context)
            item.weekDaysTitleList.forEach {
                layoutInflater.inflate(
                    R_2.layout.item_week_day_name,
                    weekDayNameConainer,
                    false
                ).apply {
                    (this as? TextView)?.text = it
                    // With attachToRoot false, inflate returns the new view without attaching it,
                    // so it is added here. A root that is not a TextView is added without text.
                    weekDayNameConainer.addView(this)
                }
            }
            // The span count equals the number of week-day titles. For example, seven titles give
            // seven columns, so each day lines up under its name.
            monthDaysContainer.layoutManager =
                GridLayoutManager(this.itemView.context, item.weekDaysTitleList.size)
            monthDaysContainer.adapter = MonthAdapter(item.days, onDayClickListener)
        }
    }

    /**
     * Two items count as the same only when the whole models are equal. Their contents are then
     * compared by title alone.
     */
    class MonthDiffCallback : DiffUtil.ItemCallback<CalendarMonthUiModel>() {
        override fun areItemsTheSame(
            oldItem: CalendarMonthUiModel,
            newItem: CalendarMonthUiModel,
        ): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(
            oldItem: CalendarMonthUiModel,
            newItem: CalendarMonthUiModel,
        ): Boolean {
            return oldItem.title == newItem.title
        }

    }
}
