/*
 * Binds one event day row: a date line, a status badge, an add-to-calendar button and a location
 * line. The location line's look depends on the day type and on whether the address may be shown.
 * Button clicks, and location clicks when allowed, go through the single constructor callback
 * tagged with an Action. onBind resets each view's visibility on every call because holders are
 * reused, and setDate builds the colored date text from the day's start and end values.
 */
package com.elberex.events.screens.details.adapters.holders

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.gone
import com.elberex.core.toMarkDownWithLinks
import com.elberex.core.visible
import com.elberex.core.app.BaseApp
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.ElberexButtonView
import com.elberex.events.R_2
import com.elberex.events.data.models.DayUiModel
import com.elberex.events.data.repository.DayModel

import java.util.Locale

class ItemDayViewHolder(
    view: View,
    private val onClickListener: (holder: ItemDayViewHolder, action: Action) -> Unit
) : RecyclerView.ViewHolder(view) {

    private val dateView: TextView = itemView.findViewById(R_2.id.date)
    private val status: StatusTextView = itemView.findViewById(R_2.id.status)
    private val weekDayText: StatusTextView = itemView.findViewById(R_2.id.week_day_text)
    private val location: StatusTextView = itemView.findViewById(R_2.id.location)
    private val addToCalendar: ElberexButtonView = itemView.findViewById(R_2.id.add_to_calendar)
    private val locationLayout: View = itemView.findViewById(R_2.id.location_layout)
    /**
     * Fetched once per holder from the application's assembly; all date and time text in setDate
     * comes from it.
     */
    private val timeHandler: ElberexTimeHandler = BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)

    enum class Action {
        CALENDAR, LOCATION
    }

    init {
        addToCalendar.setOnClickListener {
            onClickListener(this, Action.CALENDAR)
        }
    }

    /**
     * Picks one of three texts. With an end date of zero or less, it shows the row's ordinal day.
     * With start and end on different days, it shows both dates with their times. Otherwise it
     * shows one date and a time range, with the weekday in weekDayText.
     */
    private fun setDate(startDate: Int, endDate: Int, daynum: Int) {
        val str: CharSequence = if (endDate > 0) {
            val startTime = 1000L * startDate
            val endTime = 1000L * endDate
            if (!timeHandler.isSameDay(startTime, endTime)) {
                weekDayText.gone()
                val startDateText =
                    "${timeHandler.getDateShortMonth(startDate.toLong())} (${timeHandler.getShortWeekDay(startDate.toLong())})"
                val startTimeText = timeHandler.getFormattedTime(startDate.toLong())
                val endDateText =
                    "${timeHandler.getDateShortMonth(endDate.toLong())} (${timeHandler.getShortWeekDay(endDate.toLong())})"
                val endTimeText = timeHandler.getFormattedTime(endDate.toLong())
                val text = "$startDateText $startTimeText - $endDateText $endTimeText"
                // Dates keep the default color, while the start time, the dash and the end time
                // are greyed. With an 11-char start date, 5-char times and an 11-char end date,
                // the text is 37 chars. The first span runs from 11 to 37-5-11-1 = 20, covering
                // the space, the start time and " - ". The second runs from 32 to 37, covering the
                // end time.
                SpannableString(text).apply {
                    setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                itemView.context,
                                R_2.color.neutral400
                            )
                        ),
                        startDateText.length,
                        text.length - endTimeText.length - endDateText.length - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                itemView.context,
                                R_2.color.neutral400
                            )
                        ),
                        text.length - endTimeText.length,
                        text.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } else {
                weekDayText.visible()
                val weekDay = timeHandler.getWeekDay(endDate.toLong())
                // The end date is used here; in this branch it falls on the same day as the start.
                weekDayText.text = weekDay.lowercase(Locale.getDefault())
                val startDateText = "${timeHandler.getDayMonth(startDate.toLong())}"
                val startTimeText = timeHandler.getFormattedTime(startDate.toLong())
                val endTimeText = timeHandler.getFormattedTime(endDate.toLong())
                val text = "$startDateText $startTimeText - ${endTimeText}"
                // Everything after the date is greyed: both times and the dash.
                SpannableString(text).apply {
                    setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                itemView.context,
                                R_2.color.neutral400
                            )
                        ),
                        startDateText.length,
                        text.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        } else {
            // With no end date, daynum gives the label, so the third row reads "3" followed by the
            // day string.
            weekDayText.gone()
            "$daynum ${itemView.context.getString(R_2.string.common_day_text_lowcase)}"
        }
        dateView.text = str
    }

    /**
     * One shared listener, attached in onBind only when the address may be shown.
     */
    private val locationClickListener: View.OnClickListener = View.OnClickListener {
        onClickListener(this, Action.LOCATION)
    }

    fun onBind(model: DayUiModel) {
        val day = model.day
        // The day number comes from the holder's position, so the first row is day 1.
        setDate(day.startDate, day.endDate, absoluteAdapterPosition + 1)
        status.visible()
        // With no start date there is nothing to add to a calendar. Completed and running days
        // hide the button below as well.
        if (day.startDate == 0) {
            addToCalendar.gone()
        } else {
            addToCalendar.visible()
        }
        // Reset on every bind, since a reused holder may have hidden the layout or the badge
        // earlier.
        locationLayout.visible()
        // Each branch sets the badge style as a side effect and yields the label. Other statuses
        // hide the badge and get an empty label.
        status.setText(
            when (model.status) {
                DayModel.Status.COMPLETED -> {
                    addToCalendar.gone()
                    status.setStatus(StatusMaterial.SUCCESS)
                    itemView.context.getString(R_2.string.events_status_complete_text)
                }
                DayModel.Status.IN_PROGRESS -> {
                    addToCalendar.gone()
                    status.setStatus(StatusMaterial.IN_PROGRESS)
                    itemView.context.getString(R_2.string.events_status_already_running_text)
                }
                else -> {
                    status.gone()
                    status.setStatus(StatusMaterial.NONE)
                    ""
                }
            }
        )
        // Setting null clears a listener left on this reused holder by an earlier bind.
        when (model.showAddress) {
            true -> location.setOnClickListener(locationClickListener)
            else -> location.setOnClickListener(null)
        }
        when (day.type) {
            DayModel.Type.OFFLINE -> {
                // An offline day without an address hides the whole location line. Otherwise it
                // renders the address with links only when showAddress is true, and shows a
                // placeholder message when it is false.
                if (day.address.isNotEmpty()) {
                    when (model.showAddress) {
                        true -> location.toMarkDownWithLinks(day.address)
                        else -> location.text =
                            itemView.context.getString(R_2.string.events_address_is_unavailable_until_request_confirmation_error)
                    }
                    location.setCompoundDrawablesWithIntrinsicBounds(
                        R_2.drawable.ic_small_events_location, 0, 0, 0
                    )
                } else {
                    locationLayout.gone()
                }
                location.setStatus(StatusMaterial.NONE)
            }
            DayModel.Type.ONLINE -> {
                // Same rule as offline days, applied to the link.
                if (day.link.isNotEmpty()) {
                    when (model.showAddress) {
                        true -> {
                            location.toMarkDownWithLinks(day.link)
                            location.setTextColor(
                                ContextCompat.getColor(
                                    itemView.context,
                                    R_2.color.link
                                )
                            )
                        }
                        else -> location.text =
                            itemView.context.getString(R_2.string.events_url_is_unavailable_until_request_confirmation_error)
                    }
                    location.setCompoundDrawablesWithIntrinsicBounds(R_2.drawable.ic_link, 0, 0, 0)
                } else {
                    locationLayout.gone()
                }
                location.setStatus(StatusMaterial.SUCCESS)
            }
            // Zoom has no emptiness check, so the line always shows: either the start-meeting
            // label or the unavailable message.
            DayModel.Type.ZOOM -> {
                location.setStatus(StatusMaterial.IN_PROGRESS)
                when (model.showAddress) {
                    true -> {
                        location.setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R_2.color.link
                            )
                        )
                        itemView.context.getString(R_2.string.events_start_zoom_meeting_button)
                    }
                    else ->
                        itemView.context.getString(R_2.string.events_url_is_unavailable_until_request_confirmation_error)
                }.also { location.text = it }
                location.setCompoundDrawablesWithIntrinsicBounds(R_2.drawable.ic_zoom_colored, 0, 0, 0)
            }
            else -> {
                locationLayout.gone()
            }
        }
    }
}
