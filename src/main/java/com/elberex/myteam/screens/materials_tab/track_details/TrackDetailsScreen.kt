/*
 * Shows one team member's progress on a track: a header with name, image, percent done,
 * last-active time and deadline, followed by the track's nodes in a list. onCreate puts a
 * single-header adapter and a node adapter into one list and starts three collectors on the view
 * model: the app-update flag, the reward-button flag and the track details. The details are loaded
 * with the ids from Arguments, and each emission redraws the header, resubmits the nodes and stops
 * the refresh spinner. Pull-to-refresh and every onResume call viewModel.request(), and load
 * errors show a message and switch the empty view to its network state.
 */
package com.elberex.myteam.screens.materials_tab.track_details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common.view.OneViewAdapter
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Message
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.lazyInject
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.analytics.MyTeamAnalyticService
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.setImage
import com.elberex.core.string
import com.elberex.core.view.ElberexToolbar
import com.elberex.learningprograms.dialogs.NodeUnsupportedDialog
import com.elberex.learningprograms.ui.DashedItemDecorator
import com.elberex.learningprograms.ui.NodeDeadlineStringProvider
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.R
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.widgets.TrackDetailsDeadlineStringProvider
import com.elberex.screens.ScreenArguments
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.imageview.ShapeableImageView
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

class TrackDetailsScreen : ElberexScreen() {

    private val viewModel: TrackDetailsViewModel by viewModels()

    /**
     * Formats the header's last-active date and time and is given to both deadline string
     * providers, one per node and one for the header.
     */
    internal val timeHandler: ElberexTimeHandler by lazyInject()
    private val contentIconProvider: ContentIconProvider by lazyInject()
    private val tracker: MyTeamAnalyticService by lazyInject()

    /**
     * Holds the ids used to load the track and to open program details and reward actions. If the
     * screen's arguments are not this type, node clicks do nothing and details are never loaded,
     * so the empty view stays in Loading.
     */
    class Arguments(val trackId: Int, val userId: Int, val parentId: ParentId) : ScreenArguments

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_myteam_trajectory_details, container, false)
    }

    override fun onCreate() {
        super.onCreate()

        val headerAdapter = OneViewAdapter()
        val itemsAdapter = TeamTrackNodesAdapter(
            contentIconProvider = contentIconProvider,
            deadlineStringProvider = NodeDeadlineStringProvider(context, timeHandler),
            listener = { node ->
                (arguments as? Arguments)?.let {
                    // The availability check comes first, so an unavailable learning program shows
                    // the message instead of navigating.
                    when {
                        !node.isAvailable -> showMessage(
                            Message.Resource(R.string.common_material_details_not_available_error_text),
                        )
                        // Only this content type opens a detail screen; every other available type
                        // falls to the same not-available message.
                        node.contentType == "learning_programs" -> navigate(
                            MyTeamAndroidRouter.toProgramDetailsScreen(
                                userId = it.userId,
                                parentId = it.parentId,
                                programId = node.id,
                            ),
                        )
                        else -> showMessage(
                            Message.Resource(R.string.common_material_details_not_available_error_text),
                        )
                    }
                }
            },
            onUnavailableClick = { viewModel.requestHasUpdate() },
        )

        // Each value from hasUpdateFlow opens a new dialog; its callback goes to the update screen
        // only when an update exists, and otherwise does nothing.
        lifeCycleScope.launch {
            viewModel.hasUpdateFlow.collect { isAppUpdateNeeded ->
                val updateDialog =
                    NodeUnsupportedDialog(hasUpdate = isAppUpdateNeeded) {
                        if (isAppUpdateNeeded) {
                            navigate(BaseRouter.toUpdateScreen())
                        }
                    }
                showDialog(updateDialog)
            }
        }

        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        val list = root.findViewById<RecyclerView>(R.id.list)
        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty_view)
        val refreshLayout = root.findViewById<SwipyRefreshLayout>(R.id.refresh_layout)
        val rewardButton = root.findViewById<FloatingActionButton>(R.id.actions)

        toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }

        list.layoutManager = LinearLayoutManager(context)
        // The single header view is placed ahead of the nodes, so both scroll as one list under
        // the dashed decoration.
        list.adapter = ConcatAdapter(headerAdapter, itemsAdapter)
        list.addItemDecoration(
            DashedItemDecorator(
                context,
                ContextCompat.getDrawable(context, R.drawable.sh_dashed_line)
            )
        )

        // Stays in Loading until the first details arrive or loading fails.
        emptyView.setState(EmptyFrameView.State.Loading)
        refreshLayout.setOnRefreshListener { viewModel.request() }

        // Turns a deadline status and time into the header text; the nodes use their own
        // NodeDeadlineStringProvider instead.
        val deadlineDictionary = TrackDetailsDeadlineStringProvider(context, timeHandler)

        lifeCycleScope.launch {
            // true shows the floating reward button and false hides it, updated on every emission.
            viewModel.getRewardButton().collect {
                if (it) rewardButton.show() else rewardButton.hide()
            }
        }

        (arguments as? Arguments)?.run {
            rewardButton.setOnClickListener {
                navigate(MyTeamAndroidRouter.toRewardActions(userId = userId, parentId = parentId))
            }
            lifeCycleScope.launch {
                viewModel.getTrackDetails(trackId = trackId, parentId = parentId, userId = userId)
                    .catch {
                        showMessage(CommonMessage.error(it))

                        emptyView.setState(EmptyFrameView.State.Network)
                        // null is dropped by filterNotNull below
                        emit(null)
                        refreshLayout.isRefreshing = false
                    }
                    .filterNotNull()
                    .collect { details ->
                        toolbar.title = details.userName
                        // The header view is rebuilt and refilled on every details emission.
                        headerAdapter.setView(R.layout.item_material_header) { header ->
                            val title = header.findViewById<TextView>(R.id.title)
                            val leftCount = header.findViewById<StatusTextView>(R.id.left_count)
                            val leftText = header.findViewById<StatusTextView>(R.id.left_text)
                            val rightLayout = header.findViewById<View>(R.id.right_layout)
                            val image = header.findViewById<ShapeableImageView>(R.id.image)
                            val deadline = header.findViewById<StatusTextView>(R.id.deadline)
                            val lastActiveDate = header.findViewById<TextView>(R.id.last_active_date)

                            title.text = details.name
                            image.setImage(
                                image = details.image,
                                placeHolderResId = R.drawable.ic_material_program_bg,
                            )
                            image.isVisible = true
                            // A lastActive of 0 is treated as no recorded activity and hides the
                            // line. A non-zero value is passed as a Long to getFormattedDate and
                            // as-is to getFormattedTime.
                            if (details.lastActive != 0) {
                                lastActiveDate.text = context.getString(
                                    R.string.common_last_active_s_at_s_text,
                                    timeHandler.getFormattedDate(details.lastActive.toLong()),
                                    timeHandler.getFormattedTime(details.lastActive),
                                )

                                lastActiveDate.isVisible = true
                            } else {
                                lastActiveDate.isVisible = false
                            }
                            // The percent is shown as-is with a sign, so 40 becomes "40%".
                            leftCount.text = "${details.percent}%"
                            leftText.setText(R.string.myteam_reports_all_materials_widget_text)
                            // The right part of the header is always hidden on this screen.
                            rightLayout.isVisible = false

                            // The text is set again on every emission, whatever lastActive is;
                            // whether it is shown still depends on the check above.
                            lastActiveDate.text = String.format(
                                context.string(R.string.common_last_active_s_at_s_text),
                                timeHandler.getFormattedDate(details.lastActive.toLong()),
                                timeHandler.getFormattedTime(details.lastActive),
                            )

                            // With no deadline the field is hidden; otherwise its status sets both
                            // the wording and the styling.
                            details.deadline?.let {
                                deadline.text = deadlineDictionary.getText(it.status, it.time)
                                deadline.setStatus(it.status)
                                deadline.isVisible = true
                            } ?: run {
                                deadline.isVisible = false
                            }
                        }
                        // Replaces the whole node list with the nodes from this emission.
                        itemsAdapter.submitData(details.nodes)

                        emptyView.setState(EmptyFrameView.State.List)
                        // The empty view stays on the List state but is hidden whenever the
                        // loaded details have nodes; the list is shown exactly when the empty view is
                        // hidden, so one of the two is visible at any time.
                        emptyView.isGone = details.nodes.isNotEmpty()
                        list.isVisible = emptyView.isGone
                        // Ends the spinner whether the load came from the first request, a resume
                        // or a pull-to-refresh.
                        refreshLayout.isRefreshing = false
                    }
            }
        }
        // Sent once per onCreate, not on each refresh or resume.
        tracker.sendEmployeeTrackDetails()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so returning from a program or reward screen shows current
        // progress.
        viewModel.request()
    }
}
