/*
 * Adapter for a paged list of events that can show only the first minVisibleItems rows while
 * collapsed. setItems keeps the full list and its size, then passes either that list or its first
 * minVisibleItems entries to the superclass; the isCollapsed setter resubmits the kept list so the
 * trim is applied again. submitData records whether another page follows. Each row's clicks reach
 * one callback that looks up the event by the holder's current position and picks the handler.
 * Favorite changes go through notifyItemChanged with a FavoritePayload, so only the icon is
 * redrawn.
 */
package com.elberex.events.screens.home.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.BadgeRowView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.paging.PagedAdapter
import com.elberex.core.paging.PagedSource
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.badges.CommonBadges
import com.elberex.events.R_2
import com.elberex.events.data.EventBadges
import com.elberex.events.data.repository.EventModel
import com.elberex.events.screens.home.data.EventListUiModel

internal class EventListAdapter(
    private val minVisibleItems: Int,
    private val timeHandler: ElberexTimeHandler,
    private val onItemClick: (EventModel) -> Unit,
    private val onFavoriteClick: (EventModel, newValue: Boolean) -> Unit,
    private val onJoinClick: (EventModel) -> Unit,
    private val onSelectSessionClick: (eventModel: EventModel) -> Unit
) : PagedAdapter<Int, EventListUiModel, EventListAdapter.EventHolder>(EventsListDiffer()) {

    /**
     * Size of the last list given to setItems before trimming; hasMoreItems compares this against
     * minVisibleItems.
     */
    private var totalItemCount: Int = 0
    /**
     * Requested collapse state; isCollapsed also reports collapsed whenever hasMoreItems is false.
     */
    private var collapsed: Boolean = true
    /**
     * Untrimmed list last given to setItems, kept so expanding can show every row again.
     */
    private var allItems: List<EventListUiModel>? = null

    /**
     * True when the last submitted page has no next key, and also when a null page is submitted.
     */
    var isLastPage: Boolean = false
        private set
    var isCollapsed: Boolean
        get() = !hasMoreItems() || collapsed
        set(value) {
            collapsed = value
            // Resubmits the full list last set, so expanding shows the rows hidden by collapsing
            // and totalItemCount keeps the full size.
            setItems(allItems) {}
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventHolder {
        val holder = EventHolder(
            LayoutInflater.from(parent.context).inflate(R_2.layout.item_event, parent, false),
            timeHandler
        ) { holder, action ->
            val event = getItem(holder.bindingAdapterPosition) ?: return@EventHolder
            when (action) {
                is EventHolder.Action.Item -> {
                    onItemClick(event.item)
                }
                is EventHolder.Action.Favorite -> {
                    // Passes the opposite of the current flag as the requested new value.
                    onFavoriteClick(event.item, !event.isFavorite)
                }
                is EventHolder.Action.Button -> {
                    // Multiple sessions take priority: such an event opens session choice even
                    // when Available. A single-session event joins only in the Available state,
                    // and the button does nothing in any other state.
                    if (event.item.sessionProgress.hasMultipleSessions) {
                        onSelectSessionClick(event.item)
                    } else if (event.item.status.userState is EventModel.Status.State.Available) {
                        onJoinClick(event.item)
                    }
                }
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: EventHolder, position: Int) {
        val event = getItem(position) ?: return
        // bind does not touch the favorite icon, so it is set separately after the full bind.
        holder.bind(event)
        holder.updateIsFavorite(event.isFavorite)
    }

    override fun onBindViewHolder(
        holder: EventHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Only the latest FavoritePayload counts. Any other payload falls back to a full bind
        // through the superclass.
        val isFavoriteChanged = payloads.filterIsInstance<FavoritePayload>().lastOrNull()
        if (isFavoriteChanged != null) {
            // Writes the new flag into the stored item so later full binds and the next favorite
            // click see it.
            getItem(position)?.isFavorite = isFavoriteChanged.value
            holder.updateIsFavorite(isFavoriteChanged.value)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun loadPage(position: Int) {
        // With a positive row limit no further pages are requested; a limit of zero or below keeps
        // normal paging.
        if (minVisibleItems <= 0) super.loadPage(position)
    }

    override fun setItems(items: List<EventListUiModel>?, onCommitCallback: () -> Unit) {
        allItems = items
        // Set before the hasMoreItems check below, which reads it.
        totalItemCount = items?.size ?: 0
        // Example: minVisibleItems 3 and 5 items while collapsed, so 3 rows are passed on; with 2
        // items hasMoreItems is false and all are passed.
        val data = if (hasMoreItems() && isCollapsed) {
            items?.take(minVisibleItems)
        } else items
        super.setItems(data, onCommitCallback)
    }

    override fun submitData(page: PagedSource.ResultPage<Int, EventListUiModel>?, onCommitCallback: () -> Unit) {
        val nextPage = page?.page?.next
        isLastPage = nextPage == null
        super.submitData(page, onCommitCallback)
    }

    fun updateFavorite(eventId: Int, value: Boolean) {
        // The index is searched in getItems(), so it matches the position notifyItemChanged
        // expects; an id that is not found sends no notification.
        val position = getItems().indexOfFirst { it.item.id == eventId }
        if (position != -1) {
            notifyItemChanged(position, FavoritePayload(value))
        }
    }

    /**
     * A limit of 0 disables trimming entirely. Example: limit 3 with 3 items is false, and with 4
     * items it is true.
     */
    fun hasMoreItems() = minVisibleItems != 0 && totalItemCount > minVisibleItems

    /**
     * Follows the prev and next keys through page.pages. Example: pages 1, 2, 3 with page 2
     * current gives items of 2, then 3, then 1 placed at the front.
     */
    override fun getListFromPage(page: PagedSource.ResultPage<Int, EventListUiModel>): MutableList<EventListUiModel> {
        // Current page and the pages after it, then the earlier pages prepended in reverse order
        val list = mutableListOf<EventListUiModel>()
        var nextPage: PagedSource.Page<Int, EventListUiModel>? = page.page
        while (nextPage != null) {
            list.addAll(nextPage.items)
            nextPage = page.pages[nextPage.next]
        }
        var prevPage = page.pages[page.page.prev]
        while (prevPage != null) {
            list.addAll(0, prevPage.items)
            prevPage = page.pages[prevPage.prev]
        }
        return list
    }

    internal class EventsListDiffer : DiffUtil.ItemCallback<EventListUiModel>() {
        override fun areItemsTheSame(oldItem: EventListUiModel, newItem: EventListUiModel): Boolean {
            // Rows are matched by event id, so a changed event with the same id is animated as an
            // update, not a move.
            return oldItem.item.id == newItem.item.id
        }

        override fun areContentsTheSame(oldItem: EventListUiModel, newItem: EventListUiModel): Boolean {
            // Relies on EventListUiModel's equals to decide whether a matched row needs rebinding.
            return oldItem == newItem
        }

        override fun getChangePayload(
            oldItem: EventListUiModel,
            newItem: EventListUiModel
        ): Any? {
            return oldItem.isFavorite != newItem.isFavorite
        }
    }

    class FavoritePayload(val value: Boolean)

    /**
     * One row: it binds an EventListUiModel to the views and reports clicks as an Action paired
     * with this holder, leaving the choice of handler to the adapter.
     */
    internal class EventHolder(
        view: View,
        private val timeHandler: ElberexTimeHandler,
        private val onClick: (EventHolder, Action) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        /**
         * Listeners are attached once when the holder is created; they hold no event, only the
         * holder, so they stay correct after recycling.
         */
        private val favorite = view.findViewById<ImageView>(R_2.id.favorite).apply {
            setOnClickListener {
                onClick(this@EventHolder, Action.Favorite())
            }
        }

        private val statusLayout = itemView.findViewById<BadgeRowView>(R_2.id.status_container)

        private val typeLayout = itemView.findViewById<BadgeRowView>(R_2.id.type_container)

        private val actionButton = itemView.findViewById<StatusTextView>(R_2.id.button).apply {
            setOnClickListener {
                onClick(this@EventHolder, Action.Button())
            }
        }

        private val dateText = itemView.findViewById<TextView>(R_2.id.date)

        private val timeText = itemView.findViewById<TextView>(R_2.id.time)

        private val daysText = itemView.findViewById<TextView>(R_2.id.days)

        private val dateContainer = itemView.findViewById<View>(R_2.id.date_container)

        private val title = itemView.findViewById<TextView>(R_2.id.title)

        init {
            itemView.setOnClickListener {
                onClick(this, Action.Item())
            }
        }

        /**
         * A dated event shows date, time, type and up to three status badges. An undated event
         * hides the date block and type row and can only show the New badge. The action button's
         * text, style and enabled state come from getStatus.
         */
        fun bind(event: EventListUiModel) {
            title.text = event.item.name
            val badges = if (event.item.date != null) {
                // nextDate of the event's date supplies both the date and the time text.
                val nearestSession = event.item.date!!.nextDate
                dateText.text = timeHandler.getRelativeDateShortMonthWeekDay(nearestSession)
                timeText.text = timeHandler.getFormattedTime(nearestSession)
                if (isJoinedStatus(event.item.status.userState)) {
                    // Only for Requested or Confirmed. Example: passed 2 and total 5 gives "2/"
                    // followed by the plural string chosen for 5.
                    daysText.text =
                        "${event.item.sessionProgress.passed}/${itemView.context.resources.getQuantityString(
                            R_2.plurals.events_day_counter_text,
                            event.item.sessionProgress.total,
                            event.item.sessionProgress.total
                        )}"
                    daysText.isVisible = true
                } else {
                    daysText.isVisible = false
                }
                // Null entries mark badges that do not apply and are dropped, so the row holds
                // only the badges present.
                listOf(
                    if (!event.item.status.isNew) null else CommonBadges.New(false),
                    if (!event.item.isRequired) null else EventBadges.Compulsory(),
                    if (event.item.rating != null) EventBadges.Rating() else null,
                ).filterNotNull()
                    .also {
                        dateContainer.isVisible = true
                        typeLayout.setBadges(listOf(EventBadges.EventType(event.item.type.name)))
                        typeLayout.isVisible = true
                    }
            } else {
                listOfNotNull(
                    if (!event.item.status.isNew) null else CommonBadges.New(false)
                ).also {
                    dateContainer.isVisible = false
                    typeLayout.isVisible = false
                }
            }

            // The status row is hidden when no badge applies, rather than shown empty.
            if (badges.isNotEmpty()) {
                statusLayout.setBadges(badges)
                statusLayout.isVisible = true
            } else {
                statusLayout.isVisible = false
            }

            getStatus(event.item).let { status ->
                actionButton.text = status.text
                actionButton.setStatus(status.status)
                actionButton.isEnabled = status.isEnabled
                // Clicks stay possible only while enabled, and getStatus enables only the
                // Available state, matching the only state in which the adapter joins a
                // single-session event.
                actionButton.isClickable = actionButton.isEnabled
            }
        }

        fun updateIsFavorite(value: Boolean) {
            favorite.isSelected = value
        }

        private fun isJoinedStatus(status: EventModel.Status.State): Boolean {
            return status is EventModel.Status.State.Requested ||
                    status is EventModel.Status.State.Confirmed
        }

        private fun getStatus(event: EventModel): Status {
            // Maps each user state to a style, label and enabled flag. For Available the label
            // prefers session selection, then sign-up when confirmVisit is set, and otherwise the
            // participate text.
            return when (event.status.userState) {
                is EventModel.Status.State.Participated ->
                    Status(StatusMaterial.SUCCESS, itemView.context.getString(R_2.string.events_status_complete_text), false)
                is EventModel.Status.State.Confirmed ->
                    Status(StatusMaterial.SUCCESS, itemView.context.getString(R_2.string.events_status_i_am_going_text), false)
                is EventModel.Status.State.Available -> Status(
                    StatusMaterial.ASSIGNED, when {
                        event.sessionProgress.hasMultipleSessions ->
                            itemView.context.getString(R_2.string.events_select_session_text)
                        event.status.confirmVisit ->
                            itemView.context.getString(R_2.string.events_sign_up_button_text)
                        else ->
                            itemView.context.getString(R_2.string.events_participate_button_text)
                    }, true
                )
                is EventModel.Status.State.Missed -> Status(
                    StatusMaterial.FAILURE, itemView.context.getString(R_2.string.events_status_missed_text), false
                )
                is EventModel.Status.State.Passed -> Status(
                    StatusMaterial.PASSED, itemView.context.getString(R_2.string.events_status_event_is_over_text), false
                )
                is EventModel.Status.State.RegistrationOver -> Status(
                    StatusMaterial.FAILURE,
                    itemView.context.getString(R_2.string.events_registration_closed_error_text), false
                )
                is EventModel.Status.State.Rejected -> Status(
                    StatusMaterial.FAILURE, itemView.context.getString(R_2.string.events_status_declined_text), false
                )
                is EventModel.Status.State.Requested -> Status(
                    StatusMaterial.ON_CHECKING,
                    itemView.context.getString(R_2.string.events_status_under_consideration_text), false
                )
                is EventModel.Status.State.WaitConfirm -> Status(
                    StatusMaterial.ON_CHECKING,
                    itemView.context.getString(R_2.string.events_status_waiting_for_attendance_confirmation_text), false
                )
            }
        }

        private class Status(val status: StatusMaterial, val text: String, val isEnabled: Boolean)

        /**
         * Marker types telling the adapter which view in the row was clicked; they carry no data.
         */
        sealed class Action {
            class Item : Action()
            class Favorite : Action()
            class Button : Action()
        }
    }
}
