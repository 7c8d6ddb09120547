/*
 * Renders a learning-item model onto the trajectory details views each time the flow emits. Every
 * emission re-sets visibility for badges, points, deadline, progress and the comment button,
 * rebinds click handlers so they capture the latest model, and tags analytic data with the track.
 * The feedback flag is shared by reference with its owner.
 */
package com.elberex.learningprograms.screens.details_trajectory

import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.gone
import com.elberex.core.quantityString
import com.elberex.core.setImage
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.visible
import com.elberex.learning_programs.R_2
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.services.with
import com.elberex.learningprograms.ui.DetailedDeadlineStringProvider
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class TrajectoryDetailsModelCollector constructor(
	private val emptyView: EmptyFrameView,
	private val feedbackDialogShown: Ref.BooleanRef,
	private val image: ElberexImageComponentView,
	private val necessaryIcon: View,
	private val ratingIcon: View,
	private val offlineIcon: View,
	private val title: TextView,
	private val toolbar: ElberexToolbar,
	private val points: TextView,
	private val screen: TrajectoryDetailsScreen,
	private val takeToDate: StatusTextView,
	private val deadlineStringProvider: DetailedDeadlineStringProvider,
	private val passedStatuses: List<StatusMaterial>,
	private val progressBar: ProgressBar,
	private val progressText: TextView,
	private val progressTitle: TextView,
	private val progressSubtitle: TextView,
	private val favoriteItem: MenuItem,
	private val favoriteView: View,
	private val shareItem: MenuItem,
	private val toShareBtn: View,
	private val moreAbout: View,
	private val scope: CoroutineScope,
	private val commentBtn: View,
	private val certificateAdapter: CertificateAdapter,
	private val args: TrajectoryDetailsScreen.Arguments
) : FlowCollector<LearningItemModel> {
	override suspend fun emit(value: LearningItemModel) {
		emptyView.visibility = View.GONE
		// Stays false only if it was false, a review exists and the user has no feedback yet.
		// Otherwise it becomes true, so once true it stays true. Example: false with
		// userHasFeedback = true gives true.
		feedbackDialogShown.element = !(!feedbackDialogShown.element && value.review != null && !value.review!!.userHasFeedback)
		// The adapter gets a single-element list holding the count. With zero certificates the
		// adapter is not touched, so it keeps its earlier items.
		if (value.certificatesCount > 0) {
			certificateAdapter.setItems(listOf(value.certificatesCount))
		}
		image.setImage(
			image = value.image,
			placeHolderResId = R_2.drawable.ic_stub_wide_program_component
		)
		if (value.isRequired) {
			necessaryIcon.visible()
		} else {
			necessaryIcon.gone()
		}
		if (value.inRating) {
			ratingIcon.visible()
		} else {
			ratingIcon.gone()
		}
		if (value.offline.isDownloaded) {
			offlineIcon.visible()
		} else {
			offlineIcon.gone()
		}
		title.text = value.name
		toolbar.title = value.name
		// Both the value and the max go into the plural text, and the plural form is chosen by the
		// value. With no points the view is hidden.
		value.points?.let { points ->
			this.points.visible()
			this.points.text = screen.context.quantityString(
				R_2.plurals.common_d_from_d_points_text,
				points.value,
				points.value, points.max
			)
		} ?: this.points.gone()
		value.deadline?.let {
			takeToDate.text = deadlineStringProvider.getText(
				status = it.status,
				deadline = it.time
			)
			takeToDate.status = it.status
			takeToDate.visible()
		} ?: takeToDate.gone()
		// A passed status swaps the percent bar for a completed title, plus a score subtitle when
		// possible.
		if (passedStatuses.contains(value.status.status)) {
			progressBar.gone()
			progressText.gone()
			with(progressTitle) {
				visible()
				text = screen.context.getText(R_2.string.common_trajectories_completed_text)
			}
			value.points?.let { points ->
				if (points.max > 0) {
					with(progressSubtitle) {
						visible()
						text = screen.context.quantityString(
							R_2.plurals.common_trajectories_scored_points_out_of_text,
							points.value,
							points.value, points.max
						)
					}
				} else {
					progressSubtitle.gone()
				}
			} ?: progressSubtitle.gone()
		} else {
			progressBar.visible()
			progressText.visible()
			progressTitle.gone()
			progressSubtitle.gone()
			// The fraction is scaled and truncated, so 0.456 gives 45, shown as "45%". Setting max
			// to 100 keeps the bar in step with the text.
			val progress = (value.progress.progress * 100f).toInt()
			progressText.text = "$progress%"
			with(progressBar) {
				max = 100
				this.progress = progress
			}
		}
		// Handlers are rebound on every emission so clicks act on the newest model rather than an
		// earlier one.
		favoriteItem.setOnMenuItemClickListener {
			screen.onFavoriteClick(value)
			true
		}
		favoriteView.setOnClickListener {
			screen.onFavoriteClick(value)
		}
		shareItem.setOnMenuItemClickListener {
			screen.onShareClick(value.id, args.moduleId)
			true
		}
		toShareBtn.setOnClickListener {
			screen.onShareClick(value.id, args.moduleId)
		}
		moreAbout.setOnClickListener {
			screen.analyticTracker.sendTrackDescriptionEvent()
			screen.navigate(
				LearningProgramsRouter.toMoreAboutScreen(
					args.moduleId,
					args.id,
					"trajectory",
					null
				)
			)
		}
		// Launched in the collector's scope, so emit returns without waiting for the visibility
		// check.
		scope.launch {
			updateMoreAboutVisibility(value, moreAbout)
		}
		// The button is shown only when comments exist and allow commenting. Otherwise it is
		// hidden.
		value.comments?.let {
			if (it.allowCommenting) {
				value.comments?.let {
					commentBtn.setOnClickListener {
						screen.onCommentClick(value)
					}
				}
				commentBtn.visible()
			} else {
				commentBtn.gone()
			}
		} ?: commentBtn.gone()
		// analyticData is reassigned with the track id and name added for later events.
		screen.analyticData = screen.analyticData.with(
			"track_id" to value.id,
			"track_name" to value.name
		)
	}
}
