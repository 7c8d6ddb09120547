/*
 * Shows a learning trajectory as a RecyclerView list of learning nodes, event nodes, info rows and
 * unavailable placeholders. submitData flattens NodeUiModel entries into Item values and picks at
 * most one node to show expanded. It then hands the list to an AsyncListDiffer, which diffs it
 * with LearningNodeDiffCallback and backs getItemCount, getItemViewType and binding. Node, event
 * and info holders run a countdown coroutine in the adapter's shared main-thread scope when an
 * unlock time is less than a day away, and call onTimerFinish when it ends. Holders cancel their
 * countdown on detach and rebind on attach, and the whole scope is cancelled when the adapter
 * leaves its RecyclerView.
 */
package com.elberex.learningprograms.screens.details_trajectory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.gone
import com.elberex.core.quantityString
import com.elberex.core.setImage
import com.elberex.core.string
import com.elberex.core.visible
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.services.time.ElberexCountDownTimer
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.learning_programs.R
import com.elberex.learningprograms.data.models.EventItemModel
import com.elberex.learningprograms.data.models.LearningItemNodeModel
import com.elberex.learningprograms.screens.details_trajectory.model.NodeUiModel

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * onClickListener receives the tapped node's model, onInfoClick and onUnavailableClick take no
 * arguments, and onTimerFinish is passed to every countdown-capable holder and called when its
 * countdown loop completes.
 */
class LearningNodesAdapter(
	private val iconProvider: ContentIconProvider,
	private val deadlineProvider: DeadlineProvider.StatusStringProvider,
	private val timeHandler: ElberexTimeHandler,
	private val onTimerFinish: () -> Unit,
	private val onClickListener: (LearningItemNodeModel) -> Unit,
	private val onInfoClick: () -> Unit,
	private val onUnavailableClick: () -> Unit
) : RecyclerView.Adapter<ViewHolder>() {

	/**
	 * Every holder launches its countdown in this scope. The main dispatcher lets the jobs write
	 * to views directly, and the scope's own Job lets onDetachedFromRecyclerView cancel all of
	 * them at once; once cancelled, later launches in this scope do not run.
	 */
	private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main + Job())
	private val timer = ElberexCountDownTimer()
	/**
	 * submitList diffs off the main thread and then dispatches updates to this adapter, so
	 * currentList reflects a submitData call only once its callback has run.
	 */
	private val itemsAsyncDiffer = AsyncListDiffer(this, LearningNodeDiffCallback())
	/**
	 * Position in the flattened Item list of the node drawn with the expanded layout. It is -1
	 * when no node qualifies, because indexOfFirst returns -1, which equals NO_POSITION.
	 */
	private var expandedIndex: Int = RecyclerView.NO_POSITION

	init {
		// Ids come from getItemId; RecyclerView requires this to be set before an observer is
		// registered, so it is done in init.
		setHasStableIds(true)
	}

	/**
	 * Stops the holder's countdown so the job no longer writes to a view that left the screen.
	 * UnavailableHolder has no job and matches no branch.
	 */
	override fun onViewDetachedFromWindow(holder: ViewHolder) {
		super.onViewDetachedFromWindow(holder)
		when (holder) {
			is NodeHolder -> holder.onCancel()
			is NodeEventHolder -> holder.onCancel()
			is InfoHolder -> holder.onCancel()
		}
	}

	override fun onViewAttachedToWindow(holder: ViewHolder) {
		super.onViewAttachedToWindow(holder)
		// Rebinding on attach restarts any countdown that was stopped when the holder detached.
		val position = holder.bindingAdapterPosition
		// Holders that have no current position are left unbound.
		if (position != RecyclerView.NO_POSITION) {
			onBindViewHolder(holder, position)
		}
	}

	override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
		super.onDetachedFromRecyclerView(recyclerView)
		// Cancels the countdown jobs of all holders in one step.
		coroutineScope.cancel()
	}

	/**
	 * Nodes use their own id. Info rows get even negative ids from their position, so position 3
	 * gives -8. Unavailable rows without a node id (-1) get odd negative ids, so position 3 gives
	 * -9. Generated info and placeholder ids therefore never equal each other.
	 */
	override fun getItemId(position: Int): Long {
		return when (val item = getItem(position)) {
			is Item.Node -> item.node.id.toLong()
			is Item.Info -> -2L * position - 2L
			is Item.Unavailable -> if (item.id == -1) -2L * position - 3L else item.id.toLong()
			// A position outside the current list.
			null -> 0L
		}
	}

	/**
	 * COLLAPSED and FULL both build a NodeHolder and differ only in the inflated layout; the click
	 * lambdas resolve the item when clicked, not when created.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		return when (viewType) {
			COLLAPSED -> {
				val root = LayoutInflater.from(parent.context)
					.inflate(R.layout.item_learning_node_collapsed, parent, false)

				NodeHolder(root, coroutineScope, timeHandler, iconProvider, deadlineProvider, {
					// The position is read at click time. getOrNull returns null for NO_POSITION
					// (-1), so clicks on a holder that is being removed do nothing.
					val item = getItem(it.bindingAdapterPosition)
					if (item is Item.Node) {
						onClickListener(item.node)
					}
				}, onTimerFinish)
			}
			FULL -> {
				val root = LayoutInflater.from(parent.context)
					.inflate(R.layout.item_learning_node_expanded, parent, false)

				NodeHolder(
					root,
					coroutineScope,
					timeHandler,
					iconProvider,
					deadlineProvider,
					{
						val item = getItem(it.bindingAdapterPosition)
						if (item is Item.Node) {
							onClickListener(item.node)
						}
					}, onTimerFinish
				)
			}
			INFO -> {
				val root = LayoutInflater.from(parent.context)
					.inflate(R.layout.item_learning_node_next, parent, false)

				// The info click ignores which info row was tapped.
				InfoHolder(root, coroutineScope, timeHandler, {
					onInfoClick()
				}, onTimerFinish)
			}
			EVENT -> {
				val root = LayoutInflater.from(parent.context)
					.inflate(R.layout.item_learning_node_event, parent, false)

				NodeEventHolder(root, coroutineScope, timeHandler, {
					val item = getItem(it.bindingAdapterPosition)
					if (item is Item.Node) {
						onClickListener(item.node)
					}
				}, onTimerFinish)
			}
			UNAVAILABLE -> {
				val root = LayoutInflater.from(parent.context)
					.inflate(R.layout.item_learning_node_unavailable, parent, false)

				UnavailableHolder(root) {
					onUnavailableClick()
				}
			}
			else -> throw IllegalStateException()
		}
	}

	override fun getItemViewType(position: Int): Int {
		return when (val item = getItem(position)) {
			is Item.Node -> {
				// Event nodes always use EVENT. isExpanded is false for them, so expandedIndex
				// never lands on one.
				when (item.node.item) {
					is LearningItemNodeModel.Item.Learning -> {
						// expandedIndex is an index into the flattened Item list, so it matches
						// the adapter position directly.
						if (expandedIndex == position) {
							FULL
						} else {
							COLLAPSED
						}
					}
					is LearningItemNodeModel.Item.Event -> {
						EVENT
					}
				}
			}
			is Item.Info -> {
				INFO
			}
			is Item.Unavailable -> UNAVAILABLE
			// A position past the list still needs some type, and INFO is returned.
			null -> INFO
		}
	}

	override fun getItemCount(): Int {
		return itemsAsyncDiffer.currentList.size
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		// Stale positions past the current list are skipped.
		val item = getItem(position) ?: return
		// A Node item is bound by whichever node holder it meets. Each holder's onBind returns
		// early when the node kind does not match its layout. Unavailable rows have no data to
		// bind.
		when (item) {
			is Item.Info -> if (holder is InfoHolder) {
				holder.onBind(item)
			}
			is Item.Node -> if (holder is NodeEventHolder) {
				holder.onBind(item)
			} else if (holder is NodeHolder) {
				holder.onBind(item)
			}
			is Item.Unavailable -> {/*NO-OP*/
			}
		}
	}

	/**
	 * Returns null instead of throwing for -1 or out-of-range positions, which callers rely on for
	 * stale holder positions.
	 */
	fun getItem(position: Int): Item? {
		return itemsAsyncDiffer.currentList.getOrNull(position)
	}

	/**
	 * Flattening rules: Loading adds the optional node, then a loading info row. Unavailable adds
	 * a single placeholder with the node id, or -1 when there is no node. NextItem adds the
	 * optional node, then a Next row counting to info.date. NodeDelay puts info.date on the node
	 * itself. Null adds the plain node. Example: [A with NextItem(D), B with NodeDelay(E)] becomes
	 * [Node(A,0), Info(Next(D)), Node(B,E)].
	 */
	fun submitData(items: List<NodeUiModel>, callback: () -> Unit) {
		val list = mutableListOf<Item>()
		items.forEach {
			when (val info = it.info) {
				is NodeUiModel.Info.Loading ->  {
					it.node?.run { list.add(Item.Node(this, 0)) }
					list.add(Item.Info(Item.Info.Type.Loading()))
				}
				is NodeUiModel.Info.Unavailable -> {
					Item.Unavailable(it.node?.id ?: -1).run { list.add(this) }
				}
				is NodeUiModel.Info.NextItem -> {
					it.node?.run { list.add(Item.Node(this, 0)) }
					list.add(Item.Info(Item.Info.Type.Next(info.date)))
				}
				is NodeUiModel.Info.NodeDelay -> {
					it.node?.run { list.add(Item.Node(this, info.date)) }
				}
				null -> {
					it.node?.run { list.add(Item.Node(this, 0)) }
				}
			}
		}

		// Only the first qualifying node is expanded. The index counts info and placeholder rows
		// too, so in the example above B sits at index 2.
		expandedIndex = list.indexOfFirst { it is Item.Node && it.node.isExpanded }

		// callback runs after the differ has committed the new list, so positions read inside it
		// match the submitted items.
		itemsAsyncDiffer.submitList(list) {
			callback()
		}
	}

	/**
	 * The listener fires each time the differ commits a new current list.
	 */
	fun addOnPagesUpdatedListener(listener: AsyncListDiffer.ListListener<Item>) {
		itemsAsyncDiffer.addListListener(listener)
	}

	fun removeOnPageUpdatedListener(listener: AsyncListDiffer.ListListener<Item>) {
		itemsAsyncDiffer.removeListListener(listener)
	}
	/**
	 * True only for unlocked learning items whose status is ASSIGNED, IN_PROGRESS or ON_CHECKING.
	 * A null model or an event is never expanded.
	 */
	private val LearningItemNodeModel?.isExpanded: Boolean get() {
		if (this == null) return false
		return when (val item = item) {
			is LearningItemNodeModel.Item.Learning -> {
				isLocked.not() && when (item.item.status.status) {
					StatusMaterial.ASSIGNED,
					StatusMaterial.IN_PROGRESS,
					StatusMaterial.ON_CHECKING -> true
					else -> false
				}
			}
			else -> false
		}
	}

	/**
	 * Shows either a spinner with fixed loading text, or the next-item text replaced by a
	 * countdown until Next.unlockAt.
	 */
	class InfoHolder(
		view: View,
		private val coroutineScope: CoroutineScope,
		private val timeHandler: ElberexTimeHandler,
		private val listener: (holder: InfoHolder) -> Unit,
		private val onTimerFinish: () -> Unit
	) : RecyclerView.ViewHolder(view) {
		private val title: TextView
		private val spinner: ProgressBar
		private var timerJob: Job? = null

		init {
			title = view.findViewById(R.id.title)
			spinner = view.findViewById(R.id.spinner)

			itemView.setOnClickListener {
				listener(this)
			}
		}

		fun onBind(item: Item.Info) {
			// A recycled holder may still be counting for its previous item, so that job is
			// cancelled before anything is rebound.
			onCancel()
			when (val type = item.type) {
				is Item.Info.Type.Loading -> {
					spinner.visibility = View.VISIBLE
					title.text = itemView.context.getString(R.string.common_trajectories_сompleting_the_lp_of_trajectories_update_info_text)
				}
				is Item.Info.Type.Next -> {
					spinner.visibility = View.GONE
					title.text = itemView.context.getText(R.string.common_lm_next_lp_text)
					// Times are compared in epoch seconds, so unlockAt is read as seconds here.
					val currentTime = (System.currentTimeMillis() / 1000).toInt()
					val countDown = type.unlockAt - currentTime
					// If the unlock time has passed, the static next-item text stays. Under a day,
					// the text ticks once per second: countDown 5 shows 5, 4, 3, 2, 1 and then
					// calls onTimerFinish. Longer waits are written once and change only on
					// rebind.
					if (countDown > 0) {
						// The multiplication is done in Long so that large second counts cannot
						// overflow Int before the comparison.
						if (countDown * 1000L < TimeUnit.DAYS.toMillis(1)) {
							timerJob = coroutineScope.launch {
								for (i in 0 until countDown) {
									updateTimerText(countDown - i)
									delay(1000L)
								}
								onTimerFinish()
							}
						} else {
							updateTimerText(countDown)
						}
					}
				}
			}
		}

		/**
		 * Chooses the wording by remaining milliseconds. Under one day it shows hours, minutes and
		 * seconds. Under seven days it shows a plural day count, so 90000 s (25 h) lands here.
		 * Beyond that it shows the absolute date of now plus the remaining time, passed to
		 * timeHandler in seconds.
		 */
		private fun updateTimerText(time: Int) {
			val timeWithoutConverting: Long = time * 1000L
			title.text = if (timeWithoutConverting < TimeUnit.DAYS.toMillis(1)) {
				itemView.context.getString(
					R.string.common_trajectories_сompleting_the_lp_of_trajectories_in_hour_text,
					timeHandler.getFormattedTimeInHourMinutesSeconds(timeWithoutConverting)
				)
			} else if (timeWithoutConverting < TimeUnit.DAYS.toMillis(7)) {
				val countDays = timeHandler.countDays(timeWithoutConverting)
				itemView.context.quantityString(
					R.plurals.common_trajectories_сompleting_the_lp_of_trajectories_in_date_text,
					countDays.toInt(),
					countDays.toInt()
				)
			} else {
				itemView.context.getString(R.string.common_trajectories_сompleting_the_lp_of_trajectories_by_date_text) +
						" " + timeHandler.getDateWithInTimeWeekDayAndSeparator((System.currentTimeMillis() + timeWithoutConverting) / 1000)
			}
		}

		/**
		 * May be called repeatedly; a null job is skipped.
		 */
		fun onCancel() {
			timerJob?.cancel()
			timerJob = null
		}
	}

	/**
	 * unlockAt of 0 means no countdown, since 0 minus the current epoch seconds is never positive.
	 */
	sealed class Item {
		class Node(val node: LearningItemNodeModel, val unlockAt: Int) : Item()
		class Info(val type: Type) : Item() {
			sealed class Type {
				class Loading : Type()
				class Next(val unlockAt: Int) : Type()
			}
		}
		class Unavailable(val id: Int) : Item()
	}

	/**
	 * Every Info row matches any earlier Info row, so a switch from Loading to Next is treated as
	 * a change of content, not a new row. Placeholders likewise match each other regardless of id.
	 * Nodes match by id.
	 */
	class LearningNodeDiffCallback : DiffUtil.ItemCallback<Item>() {
		override fun areItemsTheSame(oldItem: Item, newItem: Item): Boolean {
			return when (newItem) {
				is Item.Info -> oldItem is Item.Info && oldItem::class.java == newItem::class.java
				is Item.Node -> oldItem is Item.Node && oldItem.node.id == newItem.node.id
				is Item.Unavailable -> oldItem is Item.Unavailable && oldItem::class.java == newItem::class.java
			}
		}

		/**
		 * Loading and Next are plain classes, so == compares references. submitData creates fresh
		 * Type objects each time, so info rows are always reported as changed and rebound.
		 * Placeholder contents always count as equal.
		 */
		override fun areContentsTheSame(oldItem: Item, newItem: Item): Boolean {
			return when (newItem) {
				is Item.Info -> oldItem is Item.Info && oldItem.type == newItem.type
				is Item.Node -> oldItem is Item.Node && oldItem.node == newItem.node &&
						oldItem.unlockAt == newItem.unlockAt
				is Item.Unavailable -> oldItem is Item.Unavailable
			}

		}
	}

	/**
	 * Event row: numbered title, points line, date line, status chip and status icon, plus the
	 * same countdown as the other holders, written into the points line.
	 */
	class NodeEventHolder(
		view: View,
		private val coroutineScope: CoroutineScope,
		private val timeHandler: ElberexTimeHandler,
		private val onClick: (NodeEventHolder) -> Unit,
		private val onTimerFinish: () -> Unit
	) : ViewHolder(view) {
		private val title: TextView
		private val points: TextView
		private val date: TextView
		private val statusIndicator: ImageView
		private val status: StatusTextView

		private var timerJob: Job? = null

		init {
			title = view.findViewById(R.id.title)
			points = view.findViewById(R.id.points)
			date = view.findViewById(R.id.date)
			statusIndicator = view.findViewById(R.id.status_indicator)
			status = view.findViewById(R.id.status)

			itemView.setOnClickListener { onClick(this) }
		}

		fun onBind(item: Item.Node) {
			// Leaves the views untouched if the node is not an event.
			val event = item.node.item as? LearningItemNodeModel.Item.Event ?: return

			// The number is the 1-based adapter position, so info and placeholder rows above it
			// are counted too.
			val titleText = "${bindingAdapterPosition + 1}. ${event.item.name}"
			title.text = titleText
			val maxPoints = event.item.rating?.maxPoints ?: 0
			// A locked event shows only the lock icon and hides points, date and status.
			if (item.node.isLocked) {
				statusIndicator.setImageResource(R.drawable.ic_lock_in_circle)
				points.visibility = View.GONE
				date.visibility = View.GONE
				status.visibility = View.GONE
			} else {
				val displayablePoints = itemView.context.quantityString(
					R.plurals.common_d_from_d_points_text,
					maxPoints,
					event.item.rating?.points ?: 0,
					maxPoints
				)
				points.text = displayablePoints

				// The points line is hidden when there is no rating or maxPoints is 0.
				if (maxPoints > 0) {
					points.visible()
				} else {
					points.gone()
				}
				invalidateEventStatus(event.item)

				val nodeStatus = getNodeStatus(event.item)
				when (nodeStatus) {
					StatusMaterial.IN_PROGRESS -> statusIndicator.setImageResource(R.drawable.ic_resume_not_started)
					StatusMaterial.SUCCESS -> statusIndicator.setImageResource(R.drawable.ic_passed_correct_24dp)
					StatusMaterial.FAILURE -> statusIndicator.setImageResource(R.drawable.ic_passed_wrong_24dp)
					else -> statusIndicator.setImageResource(R.drawable.sh_circle_gray_outline)
				}
			}
			// The countdown below runs for locked rows as well, and updateTimerText makes the
			// points line visible again.
			onCancel()
			val currentTime = (System.currentTimeMillis() / 1000).toInt()
			val countDown = item.unlockAt - currentTime
			if (countDown > 0) {
				if (countDown * 1000L < TimeUnit.DAYS.toMillis(1)) {
					timerJob = coroutineScope.launch {
						for (i in 0 until countDown) {
							updateTimerText(countDown - i)
							delay(1000L)
						}
						onTimerFinish()
					}
				} else {
					updateTimerText(countDown)
				}
			}
		}

		/**
		 * Folds the user's event state into a StatusMaterial used only to choose the status icon.
		 * The when has no else branch, so it covers each listed state.
		 */
		private fun getNodeStatus(item: EventItemModel): StatusMaterial {
			return when (item.status.userState) {
				is EventItemModel.Status.State.Requested,
				is EventItemModel.Status.State.Confirmed,
				is EventItemModel.Status.State.WaitConfirm -> StatusMaterial.IN_PROGRESS
				is EventItemModel.Status.State.RegistrationOver,
				is EventItemModel.Status.State.Available -> StatusMaterial.ASSIGNED
				is EventItemModel.Status.State.Missed,
				is EventItemModel.Status.State.Rejected -> StatusMaterial.FAILURE
				is EventItemModel.Status.State.Participated,
				is EventItemModel.Status.State.Passed -> StatusMaterial.SUCCESS
			}
		}

		/**
		 * Uses the same thresholds as InfoHolder, but writes into the points line and makes it
		 * visible.
		 */
		private fun updateTimerText(time: Int) {
			val timeWithoutConverting: Long = time * 1000L
			points.text = if (timeWithoutConverting < TimeUnit.DAYS.toMillis(1)) {
				itemView.context.getString(
					R.string.common_trajectories_сompleting_the_lp_of_trajectories_in_hour_text,
					timeHandler.getFormattedTimeInHourMinutesSeconds(timeWithoutConverting)
				)
			} else if (timeWithoutConverting < TimeUnit.DAYS.toMillis(7)) {
				val countDays = timeHandler.countDays(timeWithoutConverting)
				itemView.context.quantityString(
					R.plurals.common_trajectories_сompleting_the_lp_of_trajectories_in_date_text,
					countDays.toInt(),
					countDays.toInt()
				)
			} else {
				// Joins the label and the absolute date with a single space.
				String.format(
					"%s %s",
					itemView.context.string(R.string.common_trajectories_сompleting_the_lp_of_trajectories_by_date_text),
					timeHandler.getDateWithInTimeWeekDayAndSeparator((System.currentTimeMillis() + timeWithoutConverting) / 1000)
				)
			}
			points.visible()
		}

		fun onCancel() {
			timerJob?.cancel()
			timerJob = null
		}
		/**
		 * Starts with the date hidden and the status visible. Only Requested, WaitConfirm,
		 * Confirmed and Available reveal the date, and the final check hides it again when there
		 * is no date or nextDate is 0.
		 */
		fun invalidateEventStatus(event: EventItemModel) {
			date.gone()
			status.visible()
			// While registration is still open (registerEndDate is compared with epoch
			// milliseconds), the registration end is shown; otherwise the next date is shown.
			val nextDate = event.date?.run {
				if (registerEndDate > System.currentTimeMillis()) {
					timeHandler.getDateWithWeekDayAndTime(registerEndDate)
				} else {
					timeHandler.getDateWithWeekDayAndTime(this.nextDate)
				}
			}

			// The date line joins the chosen date with a plural count of the event's total session
			// days.
			date.text = "$nextDate, " + itemView.context.quantityString(
				R.plurals.common_d_days_text,
				event.sessionProgress.total,
				event.sessionProgress.total
			)

			when (event.status.userState) {
				is EventItemModel.Status.State.Requested -> {
					date.visible()
					status.setStatus(StatusMaterial.ON_CHECKING)
					status.text = itemView.context.getText(R.string.events_status_under_consideration_text)
				}
				is EventItemModel.Status.State.WaitConfirm -> {
					date.visible()
					status.setStatus(StatusMaterial.CHECKED)
					status.text = itemView.context.getText(R.string.events_status_awaiting_confirmation_presence_text)
				}
				is EventItemModel.Status.State.Passed,
				is EventItemModel.Status.State.Participated -> {
					status.setStatus(StatusMaterial.PASSED)
					status.text = itemView.context.getText(R.string.events_status_completed_text)
				}
				is EventItemModel.Status.State.Missed -> {
					status.setStatus(StatusMaterial.FAILURE)
					status.text = itemView.context.getText(R.string.events_status_missed_text)
				}
				is EventItemModel.Status.State.Rejected -> {
					status.setStatus(StatusMaterial.FAILURE)
					status.text = itemView.context.getText(R.string.common_declined_status_text)
				}
				is EventItemModel.Status.State.Confirmed -> {
					date.visible()
					status.setStatus(StatusMaterial.IN_PROGRESS)
					// Builds the participating label followed by session progress; 2 of 5 sessions
					// gives a suffix like " (2/5 day)" using the localized lowercase word.
					status.text = itemView.context.getText(R.string.events_event_participating_status_text).toString() +
							" (" +
							event.sessionProgress.passed +
							"/" +
							event.sessionProgress.total +
							" " +
							itemView.context.getText(R.string.common_day_text_lowcase) +
							")"
				}
				is EventItemModel.Status.State.Available -> {
					status.setStatus(StatusMaterial.ASSIGNED)
					date.visible()
					status.text = itemView.context.getText(R.string.events_status_select_your_participation_time_text)
				}
				is EventItemModel.Status.State.RegistrationOver -> {
					status.setStatus(StatusMaterial.WARNING)
					status.text = itemView.context.getText(R.string.events_status_no_sessions_available_text)
				}
				else -> {
					if (event.status.userState is EventItemModel.Status.State.RegistrationOver ||
						event.status.isLimitReached) {
						status.setStatus(StatusMaterial.NOT_USED)
						status.text = itemView.context.getText(R.string.events_status_no_sessions_available_text)
					}
				}
			}
			// Runs last, so it overrides any date shown by the state branches above.
			val eventDate = event.date
			if (eventDate == null || eventDate.nextDate == 0) {
				date.gone()
			}
		}

	}

	/**
	 * Learning-item row used by both the collapsed and the expanded layouts: numbered title,
	 * image, progress and points, deadline chip, status icon, checked marker and countdown.
	 */
	class NodeHolder(
		view: View,
		private val coroutineScope: CoroutineScope,
		private val timeHandler: ElberexTimeHandler,
		private val contentIconProvider: ContentIconProvider,
		private val deadlineStringProvider: DeadlineProvider.StatusStringProvider,
		private val onClick: (NodeHolder) -> Unit,
		private val onTimerFinish: () -> Unit
	) : ViewHolder(view) {
		private val image: ImageView
		private val title: TextView
		private val progressText: TextView
		private val date: StatusTextView
		private val statusIndicator: ImageView
		private val checked: View
		private var timerJob: Job? = null

		init {
			image = view.findViewById(R.id.image)
			title = view.findViewById(R.id.title)
			progressText = view.findViewById(R.id.progress_text)
			date = view.findViewById(R.id.take_to_date)
			statusIndicator = view.findViewById(R.id.status_indicator)
			checked = view.findViewById(R.id.checked)

			itemView.setOnClickListener {
				onClick(this)
			}
		}

		fun onBind(item: Item.Node) {
			// Event nodes are left untouched here and bound by NodeEventHolder instead.
			val learningItem = item.node.item as? LearningItemNodeModel.Item.Learning ?: return
			val titleText = "${bindingAdapterPosition + 1}. ${learningItem.item.name}"
			title.text = titleText
			image.setImage(
				learningItem.item.image,
				contentIconProvider.getIconWide(learningItem.item.contentType)
			)
			if (item.node.isLocked) {
				statusIndicator.setImageResource(R.drawable.ic_lock_in_circle)
				progressText.visibility = View.GONE
				date.visibility = View.GONE
				checked.visibility = View.GONE
			} else {
				// progress is a fraction; toInt truncates, so 0.456 becomes "45%". When points
				// exist they are appended, giving "45%, <points text>".
				val percent = "${(learningItem.item.progress.progress * 100f).toInt()}%"
				progressText.text = listOfNotNull(
					percent,
					learningItem.item.points?.let {
						itemView.context.quantityString(
							R.plurals.common_d_from_d_points_text,
							it.max,
							it.value,
							it.max
						)
					}
				).joinToString(", ")
				progressText.visibility = View.VISIBLE

				//Дедлайн
				learningItem.deadline?.let {
					// The status sets the chip's style and, together with the time, chooses the
					// deadline wording; a missing deadline hides the chip.
					date.setStatus(it.status)
					date.text = deadlineStringProvider.getText(it.status, it.time)
					date.visibility = View.VISIBLE
				} ?: run { date.visibility = View.GONE }

				// ASSIGNED, ON_CHECKING and any other status fall through to the gray outline
				// icon.
				when (learningItem.item.status.status) {
					StatusMaterial.IN_PROGRESS -> statusIndicator.setImageResource(R.drawable.ic_resume_not_started)
					StatusMaterial.SUCCESS -> statusIndicator.setImageResource(R.drawable.ic_passed_correct_24dp)
					StatusMaterial.FAILURE -> statusIndicator.setImageResource(R.drawable.ic_passed_wrong_24dp)
					else -> statusIndicator.setImageResource(R.drawable.sh_circle_gray_outline)
				}
				if (learningItem.item.status.isChecked) {
					checked.visibility = View.VISIBLE
				} else {
					checked.visibility = View.GONE
				}
			}

			// The countdown writes into progressText and shows it, even when the node is locked
			// and progressText was just hidden.
			onCancel()
			val currentTime = (System.currentTimeMillis() / 1000).toInt()
			val countDown = item.unlockAt - currentTime
			if (countDown > 0) {
				if (countDown * 1000L < TimeUnit.DAYS.toMillis(1)) {
					timerJob = coroutineScope.launch {
						for (i in 0 until countDown) {
							updateTimerText(countDown - i)
							delay(1000L)
						}
						onTimerFinish()
					}
				} else {
					updateTimerText(countDown)
				}
			}
		}

		/**
		 * Uses the same three ranges as the other holders, under one day, under seven days and an
		 * absolute date, but writes into progressText.
		 */
		private fun updateTimerText(time: Int) {
			val timeWithoutConverting: Long = time * 1000L
			progressText.text = if (timeWithoutConverting < TimeUnit.DAYS.toMillis(1)) {
				itemView.context.getString(
					R.string.common_trajectories_сompleting_the_lp_of_trajectories_in_hour_text,
					timeHandler.getFormattedTimeInHourMinutesSeconds(timeWithoutConverting)
				)
			} else if (timeWithoutConverting < TimeUnit.DAYS.toMillis(7)) {
				val countDays = timeHandler.countDays(timeWithoutConverting)
				itemView.context.quantityString(
					R.plurals.common_trajectories_сompleting_the_lp_of_trajectories_in_date_text,
					countDays.toInt(),
					countDays.toInt()
				)
			} else {
				itemView.context.getString(R.string.common_trajectories_сompleting_the_lp_of_trajectories_by_date_text) +
						" " + timeHandler.getDateWithInTimeWeekDayAndSeparator((System.currentTimeMillis() + timeWithoutConverting) / 1000)
			}
			progressText.visible()
		}

		fun onCancel() {
			timerJob?.cancel()
			timerJob = null
		}
	}

	/**
	 * Placeholder row with nothing to bind; it only forwards clicks.
	 */
	class UnavailableHolder(
		view: View,
		private val listener: (holder: UnavailableHolder) -> Unit
	) : ViewHolder(view) {

		init {
			itemView.setOnClickListener {
				listener(this)
			}
		}

	}

	/**
	 * View types returned by getItemViewType; FULL is used only at expandedIndex.
	 */
	companion object {
		const val COLLAPSED = 0
		const val FULL = 1
		const val INFO = 2
		const val EVENT = 3
		const val UNAVAILABLE = 4
	}
}
