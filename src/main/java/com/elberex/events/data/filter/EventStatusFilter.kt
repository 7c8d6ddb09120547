package com.elberex.events.data.filter

import android.content.Context
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.providers.filter.data.UnionFilter
import com.elberex.events.R_2

/**
 * Фильтр по статусу участия пользователя в событии. [isClosed] says whether the statuses are
 * those of past events (the Completed tab) or of coming ones.
 */
class EventStatusFilter<T>(
    private val context: Context,
    val isClosed: Boolean,
    private val statuses: List<Status>
) : com.elberex.core.providers.filter.Filter<T> {

    enum class Status(val titleRes: Int) {
        Participating(R_2.string.events_status_i_am_going_text),
        Requested(R_2.string.events_status_under_consideration_text),
        Participated(R_2.string.events_status_complete_text),
        Missed(R_2.string.events_status_missed_text),
        Rejected(R_2.string.events_status_declined_text),
        WaitConfirm(R_2.string.events_status_waiting_for_attendance_confirmation_text)
    }

    /** An item's status, by which it is filtered here. */
    interface Filter : UnionFilter {
        val eventStatus: Status
    }

    /** Options are equal by status, whatever their text. */
    class StatusOption(name: String, val status: Status) : FilterOption(name) {
        override fun equals(other: Any?): Boolean = other is StatusOption && status == other.status

        override fun hashCode(): Int = status.hashCode()
    }

    override fun apply(items: List<T>, arguments: List<FilterOption>): List<T> {
        val selected = arguments.filterIsInstance<StatusOption>().map { it.status }
        if (selected.isEmpty()) return items
        return items.filter { it is Filter && it.eventStatus in selected }
    }

    override fun createOptions(items: List<T>): FilterGroup = FilterGroup(
        context.getString(R_2.string.events_filter_status_title),
        null,
        FilterGroup.Type.Multiple(),
        statuses.map { StatusOption(context.getString(it.titleRes), it) }
    )
}
