/*
 * Binds the header of an event details page (title, user status, points, speaker, badges and admin
 * comment) and then a nested list of the event's sessions fed by a paged flow. onBind first sets
 * every header view from the event model. It then attaches the shared SessionAdapter, cancels any
 * earlier collection job and launches a new one in the given scope that submits each emitted page.
 * The adapter's change listener switches the empty view on or off as its item count changes.
 * onScrolled asks the adapter for the next page once the last session row is on screen.
 */
package com.elberex.events.screens.details.adapters.holders

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.BadgeRowView
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.commonresources.views.ExpandableTextView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.addOnChangeListener
import com.elberex.core.gone
import com.elberex.core.quantityString
import com.elberex.core.toMarkDownWithLinks
import com.elberex.core.visible
import com.elberex.events.R_2
import com.elberex.events.data.EventBadges
import com.elberex.events.data.repository.DayModel
import com.elberex.events.data.repository.EventModel
import com.elberex.events.screens.details.adapters.EventDetailsAdapter
import com.elberex.events.screens.details.adapters.SessionAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class ItemDetailsViewHolder(
    private val coroutineScope: CoroutineScope,
    addToCalendarListener: (eventId: Int, sessionId: Int) -> Unit,
    onLocationClickListener: (type: DayModel.Type, latLng: Int) -> Unit,
    onJoinListener: (eventId: Int) -> Unit,
    onLeaveListener: () -> Unit,
    view: View
) : RecyclerView.ViewHolder(view) {

    /**
     * Collection of the currently bound event's sessions, kept so that a rebind can cancel it
     * before another collection submits into the same adapter.
     */
    private var job: Job? = null
    /**
     * Set to true by onStart each time a sessions collection begins; nothing in this class sets it
     * back to false.
     */
    var isPageReset: Boolean = false

    private val title: TextView = view.findViewById(R_2.id.title)
    private val tags: BadgeRowView = view.findViewById(R_2.id.badges)

    private val eventStatusContainer: View = view.findViewById(R_2.id.event_status_container)
    private val eventStatus: StatusTextView = view.findViewById(R_2.id.event_status)

    private val pointsContainer: View = view.findViewById(R_2.id.points_container)
    private val points: StatusTextView = view.findViewById(R_2.id.points)

    private val speakersContainer: View = view.findViewById(R_2.id.speakers_container)
    private val speakers: TextView = view.findViewById(R_2.id.speakers)

    internal val selectTimeAnnotationContainer: View =
        view.findViewById(R_2.id.select_time_annotation_container)
    internal val emptyView: EmptyFrameView = view.findViewById(R_2.id.empty_view)

    private val list: RecyclerView = view.findViewById(R_2.id.list)

    private val adminCommentLayout: View = view.findViewById(R_2.id.comment_layout)
    private val adminCommentText: ExpandableTextView = view.findViewById(R_2.id.comment)

    /**
     * Created once per holder and reused across binds; the four listeners are passed straight
     * through to it.
     */
    internal val sessionAdapter = SessionAdapter(
        addToCalendarListener,
        onLocationClickListener,
        onJoinListener,
        onLeaveListener
    )

    init {
        // A count of zero shows the empty view, which onBind left in its loading state; any other
        // count hides it.
        sessionAdapter.addOnChangeListener { itemCount ->
            if (itemCount == 0) {
                emptyView.visible()
            } else {
                emptyView.gone()
            }
        }

        // The label starts as "read all" and is swapped on every expand or collapse.
        val expandButton = adminCommentText.findViewById<TextView>(R_2.id.expand_button)
        expandButton.text = itemView.context.getString(R_2.string.messages_newsfeed_read_all)
        adminCommentText.setOnExpandListener(
            object : ExpandableTextView.OnExpandListener {
                override fun onExpand(textView: TextView, isExpanded: Boolean) {
                    if (isExpanded) {
                        expandButton.text = itemView.context.getString(R_2.string.common_roll_up_button)
                    } else {
                        expandButton.text = itemView.context.getString(R_2.string.messages_newsfeed_read_all)
                    }
                }
            }
        )
    }

    /**
     * Reused by onScrolled on each call, and its contents are overwritten by getGlobalVisibleRect.
     */
    private val rect = Rect()

    fun onBind(item: EventDetailsAdapter.Item.Details) {
        // The loading layout stays until the first page's submitData callback switches the empty
        // view to its List state.
        emptyView.setStateView(EmptyFrameView.State.Loading, R_2.layout.frame_session_loading)

        val event = item.event.event

        title.text = event.name
        setStatusText(event)

        // Points are hidden when there is no rating or the user missed the event. Participated
        // shows the earned points as SUCCESS, and any other state shows the maximum as ASSIGNED.
        // With points 3 and maxPoints 10, a participant sees 3 and a confirmed user sees 10.
        if (event.rating == null || event.status.userState == EventModel.Status.State.Missed()) {
            pointsContainer.gone()
        } else {
            pointsContainer.visible()
            if (event.status.userState == EventModel.Status.State.Participated()) {
                // The same number picks the plural form and fills the format argument.
                points.text = itemView.context.quantityString(
                    R_2.plurals.common_point_number_text,
                    event.rating.points,
                    event.rating.points
                )
                points.setStatus(StatusMaterial.SUCCESS)
            } else {
                points.text = itemView.context.quantityString(
                    R_2.plurals.common_point_number_text,
                    event.rating.maxPoints,
                    event.rating.maxPoints
                )
                points.setStatus(StatusMaterial.ASSIGNED)
            }
        }

        if (event.speaker == null) {
            speakersContainer.gone()
        } else {
            speakersContainer.visible()

            speakers.toMarkDownWithLinks(event.speaker.name)
        }

        // Holds one or two badges, as built by mapTags.
        val eventTags = mapTags(event)
        if (eventTags.isEmpty()) {
            tags.gone()
        } else {
            tags.visible()
            tags.setBadges(eventTags)
        }

        if (event.adminComment.isNotEmpty()) {
            adminCommentLayout.visibility = View.VISIBLE
            adminCommentText.text = event.adminComment
        } else {
            adminCommentLayout.visibility = View.GONE
        }

        // Hidden until a collected page holds more than one session.
        selectTimeAnnotationContainer.visibility = View.GONE

        list.adapter = sessionAdapter

        // The previous event's collection must stop first, or its later pages would land in this
        // event's list.
        job?.cancel()
        job = coroutineScope.launch {
            // Runs inside the new job before the flow is collected, so this empty submission comes
            // ahead of the first page of the newly bound event.
            sessionAdapter.submitData(null) {}
            item.event
                .sessions
                .onStart { isPageReset = true }
                .collect {
                    // For example, a page with 2 sessions shows the annotation, while 1 or 0 hides
                    // it.
                    if (it.page.items.size > 1) {
                        selectTimeAnnotationContainer.visible()
                    } else {
                        selectTimeAnnotationContainer.gone()
                    }

                    sessionAdapter.submitData(it) {
                        emptyView.setState(EmptyFrameView.State.List)
                    }
                }
        }
    }

    /**
     * Builds the required badge first, when the event is required, then always adds the event-type
     * badge.
     */
    private fun mapTags(event: EventModel): List<BadgeRowView.Badge> {
        val result = mutableListOf<BadgeRowView.Badge>()

        if (event.isRequired) {
            result.add(EventBadges.CompulsoryFocused())
        }

        result.add(EventBadges.EventType(event.type.name))

        return result
    }

    private fun setStatusText(event: EventModel) {
        // Exhaustive over the user states. Available alone maps to null, which hides the status
        // container. Missed, RegistrationOver and Rejected share FAILURE, and Requested and
        // WaitConfirm use NONE.
        val status = when (event.status.userState) {
            is EventModel.Status.State.Participated -> Status(
                StatusMaterial.SUCCESS,
                itemView.context.getString(R_2.string.events_status_complete_text)
            )
            is EventModel.Status.State.Confirmed -> Status(
                StatusMaterial.IN_PROGRESS,
                itemView.context.getString(R_2.string.events_status_i_am_going_text)
            )
            is EventModel.Status.State.Available -> null
            is EventModel.Status.State.Missed -> Status(
                StatusMaterial.FAILURE,
                itemView.context.getString(R_2.string.events_status_missed_text)
            )
            is EventModel.Status.State.Passed -> Status(
                StatusMaterial.PASSED,
                itemView.context.getString(R_2.string.events_status_event_is_over_text)
            )
            is EventModel.Status.State.RegistrationOver -> Status(
                StatusMaterial.FAILURE,
                itemView.context.getString(R_2.string.events_registration_closed_error_text)
            )
            is EventModel.Status.State.Rejected -> Status(
                StatusMaterial.FAILURE,
                itemView.context.getString(R_2.string.events_status_declined_text)
            )
            is EventModel.Status.State.Requested -> Status(
                StatusMaterial.NONE,
                itemView.context.getString(R_2.string.events_status_under_consideration_text)
            )
            is EventModel.Status.State.WaitConfirm -> Status(
                StatusMaterial.NONE,
                itemView.context.getString(R_2.string.events_status_waiting_for_attendance_confirmation_text)
            )
        }

        if (status == null) {
            eventStatusContainer.gone()
        } else {
            eventStatusContainer.visible()
            eventStatus.text = status.text
            eventStatus.setStatus(status.status)
        }
    }

    fun onScrolled() {
        val layoutManager = list.layoutManager

        // Loads the next page once the last session row becomes visible on screen
        val lastChild = layoutManager?.getChildAt(sessionAdapter.itemCount - 1)

        // getGlobalVisibleRect returns true when any part of the view is visible on screen.
        if (lastChild != null && lastChild.getGlobalVisibleRect(rect)) {
            sessionAdapter.loadNextPage()
        }
    }

    /**
     * Pairs a status colour with its label so that setStatusText can treat a null result as "no
     * status".
     */
    private class Status(val status: StatusMaterial, val text: String)
}
