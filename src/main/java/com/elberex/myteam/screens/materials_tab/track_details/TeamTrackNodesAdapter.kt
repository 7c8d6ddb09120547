/*
 * Shows a list of NodeModel items in a RecyclerView and picks one of three row layouts for each
 * item from its contentType. Data comes in only through submitData, which hands the list to an
 * AsyncListDiffer. The count, the view type and each bind all read the differ's current list
 * through getItem, which returns null for positions outside that list. Click handlers are set once
 * per holder when it is created, and they look up the item at click time from
 * bindingAdapterPosition. Node and event rows pass the clicked model to listener, while
 * unavailable rows call onUnavailableClick with no data.
 */
package com.elberex.myteam.screens.materials_tab.track_details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.quantityString
import com.elberex.core.setImage
import com.elberex.core.visible
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.providers.DeadlineProvider
import com.elberex.learning_programs.R
import com.elberex.myteam.data.models.NodeModel

class TeamTrackNodesAdapter(
    private val contentIconProvider: ContentIconProvider,
    private val deadlineStringProvider: DeadlineProvider.StatusStringProvider,
    private val listener: (NodeModel) -> Unit,
    private val onUnavailableClick: () -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The differ compares each submitted list with the previous one off the main thread and
     * reports the changes to this adapter. The adapter keeps no list of its own, so the item count
     * and every lookup depend on the differ's currentList.
     */
    private val listDiffer = AsyncListDiffer(this, NodeItemCallback())

    /**
     * viewType comes from getItemViewType. Any value other than NODE or EVENT, UNAVAILABLE
     * included, falls through to the unavailable layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // If a row is clicked after it has left the adapter, bindingAdapterPosition is
            // NO_POSITION (-1). getOrNull then returns null and the click is ignored instead of
            // throwing.
            NODE -> NodeHolder(
                view = inflater.inflate(com.elberex.myteam.R.layout.item_learning_node_collapsed, parent, false),
                contentIconProvider = contentIconProvider,
                deadlineStringProvider = deadlineStringProvider,
                listener = {
                    getItem(it.bindingAdapterPosition)?.let(listener)
                }
            )
            EVENT -> NodeEventHolder(
                view = inflater.inflate(com.elberex.myteam.R.layout.item_myteam_learning_node_event, parent, false),
                onClick = {
                    getItem(it.bindingAdapterPosition)?.let(listener)
                },
            )
            else -> UnavailableHolder(
                view = inflater.inflate(R.layout.item_learning_node_unavailable, parent, false),
                listener = {
                    onUnavailableClick()
                }
            )
        }
    }

    /**
     * Matching uses exact strings. For example, "events" gives EVENT (2), while a missing item or
     * any other string, such as "learning_programs " with a trailing space, gives UNAVAILABLE (0).
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)?.contentType) {
            "learning_programs" -> NODE
            "events" -> EVENT
            else -> UNAVAILABLE
        }
    }

    override fun getItemCount() = listDiffer.currentList.size

    /**
     * UnavailableHolder has no branch here, so it shows its layout as inflated. A position with no
     * item is skipped.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position) ?: return
        when (holder) {
            is NodeHolder -> holder.onBind(item)
            is NodeEventHolder -> holder.onBind(item)
        }
    }

    fun getItem(position: Int): NodeModel? {
        return listDiffer.currentList.getOrNull(position)
    }

    /**
     * Diffing runs asynchronously, so getItem and getItemCount can return the old list until the
     * differ has applied the result.
     */
    fun submitData(nodes: List<NodeModel>) {
        listDiffer.submitList(nodes)
    }

    /**
     * The row for learning-program nodes shows a numbered title, an image, progress and points, a
     * deadline, a checked mark and a status icon.
     */
    class NodeHolder(
        view: View,
        private val contentIconProvider: ContentIconProvider,
        private val deadlineStringProvider: DeadlineProvider.StatusStringProvider,
        listener: (NodeHolder) -> Unit,
    ) : RecyclerView.ViewHolder(view) {
        private val image: ImageView = view.findViewById(com.elberex.myteam.R.id.image)
        private val title: TextView = view.findViewById(com.elberex.myteam.R.id.title)
        private val progressText: TextView = view.findViewById(com.elberex.myteam.R.id.progress_text)
        private val date: StatusTextView = view.findViewById(com.elberex.myteam.R.id.take_to_date)
        private val statusIndicator: ImageView = view.findViewById(com.elberex.myteam.R.id.status_indicator)
        private val checked: View = view.findViewById(com.elberex.myteam.R.id.checked)

        init {
            itemView.setOnClickListener {
                listener(this)
            }
        }

        fun onBind(item: NodeModel) {
            // The number is 1-based and read at bind time: an item bound at position 2 shows "3.
            // name".
            title.text = "${bindingAdapterPosition + 1}. ${item.name}"
            image.setImage(item.image, contentIconProvider.getIconWide(item.contentType))
            // Both branches set each toggled view explicitly because holders are recycled. Without
            // this, a row that was last bound to a locked item would keep its progress and date
            // hidden.
            if (item.isAvailable) {
                // Progress is a fraction, scaled to a percentage and truncated: 0.756 gives "75%".
                // When points exist, the formatted points text follows after ", ", and otherwise
                // only the percentage appears.
                progressText.text = listOfNotNull(
                    "${(item.progress.progress * 100).toInt()}%",
                    item.points?.let { points ->
                        itemView.context.quantityString(
                            com.elberex.myteam.R.plurals.common_d_from_d_points_text,
                            points.max,
                            points.value,
                            points.max,
                        )
                    }
                ).joinToString(", ")

                progressText.isVisible = true

                // A node with no deadline hides the date view entirely rather than leaving stale
                // text from an earlier bind.
                item.deadline?.let {
                    date.status = it.status
                    date.text = deadlineStringProvider.getText(it.status, it.time)
                    date.isVisible = true
                } ?: run {
                    date.isVisible = false
                }

                item.status.isChecked.let {
                    if (it) {
                        checked.visibility = View.VISIBLE
                    } else {
                        checked.visibility = View.GONE
                    }
                }

                // Any status other than these three falls back to the gray outline drawable.
                when (item.status.status) {
                    StatusMaterial.IN_PROGRESS -> statusIndicator.setImageResource(com.elberex.myteam.R.drawable.ic_resume_not_started)
                    StatusMaterial.SUCCESS -> statusIndicator.setImageResource(com.elberex.myteam.R.drawable.ic_passed_correct_24dp)
                    StatusMaterial.FAILURE -> statusIndicator.setImageResource(com.elberex.myteam.R.drawable.ic_passed_wrong_24dp)
                    else -> statusIndicator.setImageResource(com.elberex.myteam.R.drawable.sh_circle_gray_outline)
                }
            } else {
                // Locked items still get their title and image above. Only the lock icon replaces
                // the status, and the other details are hidden.
                statusIndicator.setImageResource(com.elberex.myteam.R.drawable.ic_lock_in_circle)
                progressText.isVisible = false
                date.isVisible = false
                checked.visibility = View.GONE
            }
        }
    }

    /**
     * The row for event nodes shows a numbered title, progress and points, a status icon and a
     * text label for the event's enrolment state.
     */
    class NodeEventHolder(
        view: View,
        private val onClick: (NodeEventHolder) -> Unit,
    ) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.title)
        private val points: TextView = view.findViewById(R.id.points)
        private val statusIndicator: ImageView = view.findViewById(R.id.status_indicator)
        private val status: StatusTextView = view.findViewById(R.id.status)

        private var pointsText: Int = 0

        init {
            itemView.setOnClickListener {
                onClick(this)
            }
        }

        fun onBind(item: NodeModel) {
            title.text = "${bindingAdapterPosition + 1}. ${item.name}"

            // The locked branch hides the status view, and invalidateEventStatus makes it visible
            // again, so a recycled row gets its label back once its item is available.
            if (item.isAvailable) {
                invalidateEventStatus(item)
                points.text = listOfNotNull(
                    "${(item.progress.progress * 100).toInt()}%",
                    item.points?.let { points ->
                        itemView.context.quantityString(
                            com.elberex.myteam.R.plurals.common_d_from_d_points_text,
                            points.max,
                            points.value,
                            points.max,
                        )
                    }
                ).joinToString(", ")
                points.isVisible = true

                when (item.status.status) {
                    StatusMaterial.IN_PROGRESS -> statusIndicator.setImageResource(R.drawable.ic_resume_not_started)
                    StatusMaterial.SUCCESS -> statusIndicator.setImageResource(R.drawable.ic_passed_correct_24dp)
                    StatusMaterial.FAILURE -> statusIndicator.setImageResource(R.drawable.ic_passed_wrong_24dp)
                    else -> statusIndicator.setImageResource(R.drawable.sh_circle_gray_outline)
                }
            } else {
                statusIndicator.setImageResource(R.drawable.ic_lock_in_circle)
                points.isVisible = false
                status.isVisible = false
            }
        }

        /**
         * Each event state maps to a style and a text. Available and WaitConfirm share the CHECKED
         * style, and Rejected and Missed share FAILURE, differing only in their text.
         */
        fun invalidateEventStatus(item: NodeModel) {
            status.visible()
            when (item.status.eventStatus) {
                is NodeModel.Status.EventStatus.Available -> {
                    status.status = StatusMaterial.CHECKED
                    status.text = itemView.context.getText(R.string.myteam_events_no_application_text)
                }
                is NodeModel.Status.EventStatus.Requested -> {
                    status.status = StatusMaterial.CHECKED_NOT_ACTIVE
                    status.text = itemView.context.getText(R.string.myteam_events_enrolled_status_text)
                }
                is NodeModel.Status.EventStatus.Confirmed -> {
                    status.status = StatusMaterial.VIEWED
                    status.text = itemView.context.getText(R.string.myteam_events_participate_status_text)
                }
                is NodeModel.Status.EventStatus.WaitConfirm -> {
                    status.status = StatusMaterial.CHECKED
                    status.text = itemView.context.getText(R.string.myteam_events_awaiting_confirmation_status_text)
                }
                is NodeModel.Status.EventStatus.Participated -> {
                    pointsText = 100
                    status.status = StatusMaterial.IN_PROGRESS
                    status.text = itemView.context.getText(R.string.myteam_events_participated_status_text)
                }
                is NodeModel.Status.EventStatus.Rejected -> {
                    status.status = StatusMaterial.FAILURE
                    status.text = itemView.context.getText(R.string.common_declined_status_text)
                }
                is NodeModel.Status.EventStatus.Missed -> {
                    status.status = StatusMaterial.FAILURE
                    status.text = itemView.context.getText(R.string.myteam_events_missed_status_text)
                }
            }
        }
    }

    /**
     * This holder is never given data. Its click runs the adapter's lambda, which only calls
     * onUnavailableClick.
     */
    class UnavailableHolder(
        view: View,
        private val listener: (UnavailableHolder) -> Unit,
    ) : RecyclerView.ViewHolder(view) {

        init {
            itemView.setOnClickListener {
                listener(this)
            }
        }
    }

    /**
     * getItemViewType returns these values and onCreateViewHolder reads them back. UNAVAILABLE
     * also serves for any contentType that is not recognised.
     */
    companion object {
        const val UNAVAILABLE = 0
        const val NODE = 1
        const val EVENT = 2
    }
}
