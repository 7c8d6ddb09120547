/*
 * Shows one learning trajectory: a collapsing header with image, title, points, deadline, progress
 * and favorite/share/comment controls, above one list that holds certificates first and learning
 * nodes after them. onCreate finds every view once and builds both adapters. It then launches
 * coroutines on lifeCycleScope, and each one collects a single view-model flow into its own
 * collector object, which gets the views it fills and this screen. The moduleId and id from
 * Arguments key every request, so without them only the header, list and support setup run.
 * onShowed reloads content each time the screen is shown, and onResume refreshes the comment count
 * and node list.
 */
package com.elberex.learningprograms.screens.details_trajectory

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.toPx
import com.elberex.core.utils.TintUtils
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.decorators.SpaceItemDecorator
import com.elberex.learning_programs.R
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.data.models.LearningItemNodeModel
import com.elberex.learningprograms.deeplinks.LearningItemsFormatter
import com.elberex.learningprograms.dialogs.NodeCompleteDialog
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.learningprograms.ui.DashedItemDecorator
import com.elberex.learningprograms.ui.DetailedDeadlineStringProvider
import com.elberex.learningprograms.ui.NodeDeadlineStringProvider
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.google.android.material.appbar.AppBarLayout
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.min

class TrajectoryDetailsScreen : ElberexScreen() {

    /**
     * Resolved as soon as the screen is constructed, unlike the lazily resolved services below,
     * because the node adapter needs it in onCreate.
     */
    private val iconProvider =
        BaseApp.getApplication().assembly.getInstance(ContentIconProvider::class.java)
    private val elberexTimeHandler by lazy {
        BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)
    }
    internal val viewModel: TrajectoryDetailsViewModel by viewModels()
    internal val analyticTracker by lazy {
        BaseApp.getApplication().assembly.getInstance(LearningProgramsAnalyitcService::class.java)
    }
    private val networkStateProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java)
    }
    /**
     * Mutable analytics payload handed to program and event routes; onItemClick adds the
     * "from_node" key after each node navigation, so later navigations from this screen carry it.
     */
    internal var analyticData = LearningProgramsAnalyitcService.AnalyticData()
    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_detalization_trajectory, container, false)
    }

    override fun onCreate() {
        super.onCreate()

        val icBackContainer = root.findViewById<View>(R.id.ic_back_container)
        val icFavoriteContainer = root.findViewById<View>(R.id.ic_favorite_container)
        val favoriteScrollIcon = root.findViewById<ImageView>(R.id.favorite_lp)
        val shareContainer = root.findViewById<View>(R.id.share_container)
        val image = root.findViewById<ElberexImageComponentView>(R.id.image)
        val necessaryIcon = root.findViewById<View>(R.id.is_necessarity)
        val ratingIcon = root.findViewById<View>(R.id.is_rating)
        val offlineIcon = root.findViewById<View>(R.id.is_offline)
        val title = root.findViewById<TextView>(R.id.title)
        val points = root.findViewById<TextView>(R.id.points)
        val takeToDate = root.findViewById<StatusTextView>(R.id.take_to_date)
        val moreAbout = root.findViewById<View>(R.id.more_about)
        val recyclerView = root.findViewById<RecyclerView>(R.id.list)
        val separatorCollapsed = root.findViewById<View>(R.id.separator_collapsed)
        val appBar = root.findViewById<AppBarLayout>(R.id.appBar)
        val commentBtn = root.findViewById<View>(R.id.comment_container)
        val commentBadge = root.findViewById<StatusTextView>(R.id.comment_badge)
        val progressText = root.findViewById<TextView>(R.id.progress_text)
        val progressTitle = root.findViewById<TextView>(R.id.progress_title)
        val progressSubtitle = root.findViewById<TextView>(R.id.progress_subtitle)
        val progressBar = root.findViewById<ProgressBar>(R.id.progress)
        val startBtn = root.findViewById<ElberexButtonView>(R.id.btn_start)
        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty_view)
        val emptyNodesView = root.findViewById<EmptyFrameView>(R.id.empty_nodes_view)

        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)

        toolbar.inflateMenu(R.menu.menu_share_favorite)

        val favoriteMenuItem = toolbar.menu.findItem(R.id.favorite)
        val shareMenuItem = toolbar.menu.findItem(R.id.share)

        val deadlineStringProvider = DetailedDeadlineStringProvider(context, elberexTimeHandler)
        val nodeDeadlineStringProvider = NodeDeadlineStringProvider(context, elberexTimeHandler)

        // The route uses the "trajectory" source tag and the trajectory id from Arguments; the
        // click is ignored when no Arguments are set.
        val certificateAdapter = CertificateAdapter { certificateId ->
            val args = arguments as? Arguments ?: return@CertificateAdapter
            navigate(
                BaseRouter.navigateToCertificateScreen(
                    "trajectory",
                    args.id
                )
            )
        }
        // The callbacks split up the node taps: a finished timer reloads the node list, locked
        // items and info taps show the locked dialog and send the locked-open event, and
        // unavailable items ask the view model whether an update exists, which is answered through
        // the has-update flow collected just below.
        val nodesAdapter = LearningNodesAdapter(
            iconProvider,
            nodeDeadlineStringProvider,
            elberexTimeHandler,
            onTimerFinish = {
                val args = arguments as? Arguments ?: return@LearningNodesAdapter
                viewModel.requestNodeList(args.moduleId, args.id)
            },
            onClickListener = { item ->
                if (item.isLocked) {
                    analyticTracker.sendTrackOpenLockedEvent()
                    val dialog = NodeCompleteDialog(NodeCompleteDialog.Status.Locked())
                    showDialog(dialog)
                    return@LearningNodesAdapter
                }

                val args = arguments as? Arguments ?: return@LearningNodesAdapter
                onItemClick(args.id, item.item)
            },
            onInfoClick = {
                analyticTracker.sendTrackOpenLockedEvent()
                val dialog = NodeCompleteDialog(NodeCompleteDialog.Status.Locked())
                showDialog(dialog)
            },
            onUnavailableClick = {
                viewModel.requestHasUpdate()
            }
        )

        lifeCycleScope.launch {
            viewModel.getHasUpdateFlow().collect(TrajectoryDetailsUnsupportedCollector(this@TrajectoryDetailsScreen))
        }

        // Isolated view types keep the two adapters' view-type numbers from colliding, and
        // isolated stable ids keep equal ids from different adapters distinct inside the shared
        // RecyclerView.
        val concatAdapter = ConcatAdapter(
            ConcatAdapter
                .Config
                .Builder()
                .setIsolateViewTypes(true)
                .setStableIdMode(ConcatAdapter.Config.StableIdMode.ISOLATED_STABLE_IDS)
                .build(),
            certificateAdapter,
            nodesAdapter
        )

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = concatAdapter

        val lineDrawable = ContextCompat.getDrawable(context, R.drawable.sh_dashed_line)
        // Both decorations are added only when the dashed drawable resolves, so the spacing
        // decoration is also skipped when it is missing.
        if (lineDrawable != null) {
            recyclerView.addItemDecoration(
                DashedItemDecorator(context, lineDrawable)
            )
            // The predicate picks position 0 when there are no certificates and position 1
            // otherwise, which is the first node row when the certificate section holds one row.
            recyclerView.addItemDecoration(
                SpaceItemDecorator(context.toPx(8F), 0) { position ->
                    when {
                        certificateAdapter.itemCount == 0 -> position == 0
                        else -> position == 1
                    }
                }
            )
        }

        // Read once during onCreate and reused by every offset callback below, so later changes in
        // toolbar height are not picked up.
        val toolbarHeight = toolbar.height
        val toImageTransform = context.toPx(8F)

        // The mutable box lets the listener lambda keep the last collapse fraction between calls;
        // -1 never equals a real fraction, so the first callback always applies.
        val state = Ref.FloatRef()
        state.element = -1F
        // Fades the toolbar in and shifts the header buttons as the app bar collapses
        appBar.addOnOffsetChangedListener { appBar, verticalOffset ->
            val totalScrollRange = appBar.totalScrollRange
            // Fraction of the collapse, measured against the scroll range minus the toolbar
            // height. With range 600 px, toolbar 100 px and offset -250 it is 0.5: alpha becomes
            // 1, and back, favorite and share shift by -4, 4 and 8 dp. It reaches 1 at offset -500
            // and can go past 1 up to offset -600.
            val stateNew =
                abs(verticalOffset).toFloat() / (appBar.totalScrollRange - toolbarHeight)
            if (state.element == stateNew) {
                return@addOnOffsetChangedListener
            }
            state.element = stateNew
            // With a zero scroll range the alpha and translations are left alone, but the menu
            // visibility block below still runs.
            if (totalScrollRange > 0) {
                toolbar.alpha = min(1F, state.element * 2F)
                icBackContainer.translationX = -toImageTransform * state.element
                icFavoriteContainer.translationX = toImageTransform * state.element
                shareContainer.translationX = toImageTransform * 2 * state.element
            }

            // The toolbar favorite and share items and the separator appear only once the fraction
            // reaches 1; below that they are hidden and disabled so only the header icons act.
            if (state.element >= 1) {
                separatorCollapsed.isVisible = true
                favoriteMenuItem?.isVisible = true
                favoriteMenuItem?.isEnabled = true
                shareMenuItem?.isVisible = true
                shareMenuItem?.isEnabled = true
            } else {
                separatorCollapsed.isGone = true
                favoriteMenuItem?.isVisible = false
                favoriteMenuItem?.isEnabled = false
                shareMenuItem?.isVisible = false
                shareMenuItem?.isEnabled = false
            }
        }
        toolbar.setNavigationOnClickListener {
            navigate(Navigation.Back())
        }
        icBackContainer.setOnClickListener {
            navigate(Navigation.Back())
        }

        // The same flag object goes to both the model collector and the feedback collector, so
        // they share one shown state.
        val feedbackDialogShown = Ref.BooleanRef()
        // The two statuses are passed to the model collector together as one list.
        val passedStatuses = listOf(StatusMaterial.FAILURE, StatusMaterial.SUCCESS)
        emptyNodesView.setState(EmptyFrameView.State.Loading)
        emptyView.setState(EmptyFrameView.State.Loading)
        // The support toolbar fills emptyView's List state, so an empty screen still shows a title
        // and a working back button; it is not attached here because setStateView places it.
        val emptySupportView = LayoutInflater.from(context)
            .inflate(R.layout.screen_empty_support_toolbar, emptyView, false)
        val toolbarView = emptySupportView.findViewById<ElberexToolbar>(R.id.toolbar)
        toolbarView.setTitle(R.string.common_nothing_here_error_text)
        toolbarView.setNavigationOnClickListener {
            navigate(Navigation.Back())
        }
        emptyView.setStateView(EmptyFrameView.State.List, emptySupportView)
        // The separate empty-nodes view follows the adapter's current list and is shown whenever
        // that list has no items.
        nodesAdapter.addOnPagesUpdatedListener { previousList, currentList ->
            val isEmpty = currentList.isEmpty()

            emptyNodesView.visibility = if (isEmpty) View.VISIBLE else View.GONE
        }
        lifeCycleScope.launch {
            viewModel.requestSupport().collect(TrajectoryDetailsSupportCollector(emptySupportView, this@TrajectoryDetailsScreen))
        }

        // Every flow below needs the module and trajectory ids, so without Arguments setup stops
        // here.
        val args = arguments as? Arguments ?: return
        // Any emission hides emptyView; a failure switches it to the Error state, and after catch
        // this flow stops delivering updates.
        lifeCycleScope.launch {
            viewModel.request(args.moduleId, args.id)
                .onStart {
                    emptyView.setState(EmptyFrameView.State.Loading)
                }
                .onEach {
                    emptyView.visibility = View.GONE
                }
                .catch {
                    emptyView.setState(EmptyFrameView.State.Error)
                }.collect(
                    TrajectoryDetailsModelCollector(
                        emptyView,
                        feedbackDialogShown = feedbackDialogShown,
                        image,
                        necessaryIcon,
                        ratingIcon,
                        offlineIcon,
                        title,
                        toolbar,
                        points,
                        screen = this@TrajectoryDetailsScreen,
                        takeToDate,
                        deadlineStringProvider,
                        passedStatuses,
                        progressBar,
                        progressText,
                        progressTitle,
                        progressSubtitle,
                        favoriteMenuItem,
                        icFavoriteContainer,
                        shareMenuItem,
                        shareContainer,
                        moreAbout,
                        this,
                        commentBtn,
                        certificateAdapter,
                        args
                    )
                )
        }

        lifeCycleScope.launch {
            viewModel.favoritesFlow.collect(
                TrajectoryDetailsFavoriteCollector(
                    screen = this@TrajectoryDetailsScreen,
                    favoriteMenuItem,
                    favoriteScrollIcon,
                )
            )
        }

        // collect() with no action only keeps the upstream running for its side effects and throws
        // the values away.
        lifeCycleScope.launch {
            viewModel.getNodesUpdatesList(args.moduleId, args.id).collect()
        }
        // Open-time tracking starts before the node list is requested; the lifecycle listener
        // registered next is given this screen.
        analyticTracker.startTrackOpenTime()
        lifeCycleScope.launch {
            addLifecycleListener(TrajectoryDetailsLifecycleListener(this@TrajectoryDetailsScreen))
            viewModel.getNodesList(args.moduleId, args.id)
                .onStart {
                    emptyNodesView.setState(EmptyFrameView.State.Loading)
                }
                .catch {
                    emptyNodesView.setState(EmptyFrameView.State.Error)
                }
                .collect(TrajectoryDetailsNodesCollector(emptyNodesView, nodesAdapter, this@TrajectoryDetailsScreen))
        }
        lifeCycleScope.launch {
            viewModel.getNextNode().collect(StartButtonCollector(startBtn, this@TrajectoryDetailsScreen, args))
        }
        // Null review values are dropped, so the feedback collector only sees real reviews.
        lifeCycleScope.launch {
            viewModel.reviewFlow.filterNotNull()
                .collect(FeedbackDialogCollector(feedbackDialogShown, this@TrajectoryDetailsScreen, args))
        }

        lifeCycleScope.launch {
            viewModel.commentsFlow.collect(CommentBadgeCollector(commentBadge, this@TrajectoryDetailsScreen))
        }

        // Content is requested again every time the screen is shown, not only on first creation.
        addLifecycleListener(object : Screen.LifecycleListener {
            override fun onShowed() {
                viewModel.requestContent(args.moduleId, args.id)
                super.onShowed()
            }
        })

        // Runs at the end of onCreate, after all collectors above have been launched.
        viewModel.requestAnyData()
    }

    internal fun onItemClick(trackId: Int, item: LearningItemNodeModel.Item) {
        // Events need a connection here; learning items are checked in their own branch below,
        // where offline-available programs may still open.
        if (item !is LearningItemNodeModel.Item.Learning && networkStateProvider.isConnected.not()) {
            showMessage(CommonMessage.NoNetworkError())
            return
        }
        when (item) {
            is LearningItemNodeModel.Item.Learning -> {

                // Example: with no connection, a learning item whose offline copy is available
                // still opens, and one without it shows the no-network message.
                if (!networkStateProvider.isConnected && !item.item.offline.isAvailable) {
                    showMessage(CommonMessage.NoNetworkError())
                    return
                }
                analyticTracker.sendTrackOpenProgramEvent()
                navigate(
                    LearningProgramsRouter.toProgramScreen(
                        item.item.id,
                        trackId = trackId,
                        analyticData = analyticData
                    )
                )
                // The key is added after navigation, so it is present for every later navigation
                // that passes this payload.
                analyticData.set("from_node", Unit)
            }
            is LearningItemNodeModel.Item.Event -> {
                navigate(
                    LearningProgramsRouter.toEventScreen(
                        item.item.id,
                        trackId,
                        analyticData
                    )
                )
                analyticData.set("from_node", Unit)
            }
        }
    }

    /**
     * Comments need a connection; offline the tap only shows the no-network message.
     */
    internal fun onCommentClick(data: LearningItemModel) {
        if (networkStateProvider.isConnected) {
            navigate(LearningProgramsRouter.toCommentScreen("trajectory", data.id))
        } else {
            showMessage(CommonMessage.NoNetworkError())
        }
    }

    internal fun updateIsFavorite(
        value: Boolean,
        favoriteMenuItem: MenuItem,
        favoriteScrollIcon: ImageView
    ) {
        // One tinted drawable is built and then set on both the toolbar item and the header icon,
        // so the two always match.
        val icon = if (value) {
            TintUtils.setDrawableTint(
                context,
                R.drawable.ic_bookmark_active,
                R.color.favoriteActive
            )
        } else {
            TintUtils.setDrawableTint(
                context,
                R.drawable.ic_bookmark,
                R.color.navBarElement
            )
        }

        favoriteMenuItem.icon = icon
        favoriteScrollIcon.setImageDrawable(icon)
    }

    /**
     * The requested state is the opposite of the flow's current value, and the matching snackbar
     * is shown at once without waiting for the view model to confirm.
     */
    internal fun onFavoriteClick(item: LearningItemModel) {
        val args = arguments as? Arguments ?: return
        val isFavorite = !viewModel.favoritesFlow.value
        viewModel.onFavoriteClick(args.moduleId, item, isFavorite)
        if (isFavorite) {
            FavoriteAddedSnackBar.invoke(root)
        } else {
            FavoriteRemovedSnackBar.invoke(root)
        }
    }

    /**
     * The web link is built from the module and trajectory ids, in that order in the formatter
     * arguments.
     */
    internal fun onShareClick(trackId: Int, moduleId: Int) {
        val url = LearningItemsFormatter()
            .formatWebUrl(LearningItemsFormatter.Arguments(moduleId, trackId))
        navigate(BaseRouter.toShareLink(url))
    }

    /**
     * Comment count and node list are refreshed on every resume, for example after returning from
     * a program or event opened from a node.
     */
    override fun onResume() {
        super.onResume()

        val args = arguments as? Arguments ?: return

        viewModel.requestCommentsCount(args.moduleId, args.id)
        viewModel.requestNodeList(module.id, args.id)
    }

    /**
     * id is the trajectory id; it is passed as the track id to node navigation and to the share
     * link.
     */
    data class Arguments(
        val moduleId: Int,
        val id: Int
    ) : ScreenArguments
}
