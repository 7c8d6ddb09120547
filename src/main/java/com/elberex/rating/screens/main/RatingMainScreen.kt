/*
 * Shows a rating leaderboard as one scrolling list. A ConcatAdapter stacks a header, the top three
 * users, a divider with the fourth user, an optional group title and a paged list of the remaining
 * users. onCreate finds the views and builds the adapters, then launches one collector per
 * view-model flow, and each collector redraws its part of the screen when its flow emits. Loading
 * starts from onShowed and from swipe-to-refresh through request(), which passes the screen's
 * Arguments when they are present. Errors from the view model pick which empty-view state replaces
 * or follows the list.
 */
package com.elberex.rating.screens.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elberex.common.view.OneViewAdapter
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.FeatherDiViewModelFactory
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.gone
import com.elberex.core.quantityString
import com.elberex.core.services.CodeException
import com.elberex.core.utils.ViewUtils
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.visible
import com.elberex.rating.R
import com.elberex.rating.RatingAndroidRouter
import com.elberex.rating.data.models.RatingModel
import com.elberex.rating.dialogs.ConditionsDialog
import com.elberex.rating.dialogs.SelectRatingDialog
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.app.activity.ContainerActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.min

class RatingMainScreen : ElberexScreen() {

    /**
     * The view model lives in its own private ViewModelStore, not in the activity's store. A
     * lifecycle listener clears that store on onDestroy. Being lazy, the store, the listener and
     * the withViewModel call are set up only on first access, which here happens in onCreate.
     */
    private val viewModel: RatingMainViewModel by lazy {
        val viewModelStore = ViewModelStore()
        val viewModel = ViewModelProvider(viewModelStore, FeatherDiViewModelFactory()).get(RatingMainViewModel::class.java)
        addLifecycleListener(object : Screen.LifecycleListener {
            override fun onDestroy() {
                super.onDestroy()
                viewModelStore.clear()
            }
        })
        withViewModel(viewModel)
        return@lazy viewModel
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_rating_main, container, false)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume and asks for fresh toolbar state, which the toolbarState
        // collector set up in onCreate then draws.
        viewModel.requestToolbar(module.id)
    }

    override fun onCreate() {
        super.onCreate()
        val toolbar = root.findViewById<ElberexToolbar>(com.elberex.core.R.id.toolbar)
        val list = root.findViewById<RecyclerView>(R.id.list)
        // Every item click and the rating dialog read this through their closures. It stays null
        // until the header flow first emits, so a click before then navigates with rating id -1
        // and isMyTeam false.
        var selectedRatingId: RatingModel.RatingId? = null
        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty_view)
        val upBtn = root.findViewById<FloatingActionButton>(R.id.up_btn)
        val refresh = root.findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
        list.layoutManager = LinearLayoutManager(context)
        // The custom states are registered with their layouts here, before the error collector can
        // pass them to setState.
        emptyView.setStateView(RatingNotAvailable, R.layout.screen_rating_unavailbale)
        emptyView.setStateView(NoUsers, com.elberex.core.R.layout.empty_user_list)
        emptyView.gone()
        list.visible()
        upBtn.hide()

        upBtn.setOnClickListener {
            scrollUp(list)
            upBtn.hide()
        }

        refresh.setOnRefreshListener { request() }

        list.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: androidx.recyclerview.widget.RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The up button is shown only when the first attached child's adapter position is
                // past 0, so it appears once the header scrolls out of view. The childCount check
                // keeps getChildAt(0) from running on an empty list. This check runs only when the
                // scroll state changes, not on every scrolled pixel.
                if (list.childCount > 0 && list.getChildAdapterPosition(list.getChildAt(0)) > 0) {
                    upBtn.show()
                } else {
                    upBtn.hide()
                }
            }
        })

        val headerAdapter = OneViewAdapter()
        // The top-three adapter, the fourth-user adapter and the paged adapter all use the same
        // click handler. Each one opens user details for the rating that is selected when the
        // click happens.
        val topRatingAdapter = RatingAdapter { userId ->
            navigate(
                RatingAndroidRouter.toUserRatingDetails(
                    selectedRatingId?.ratingId ?: -1,
                    selectedRatingId?.isMyTeam ?: false,
                    userId.toInt()
                )
            )
        }
        val userDividerAdapter = OneViewAdapter()
        val userAdapter = RatingAdapter { userId ->
            navigate(
                RatingAndroidRouter.toUserRatingDetails(
                    selectedRatingId?.ratingId ?: -1,
                    selectedRatingId?.isMyTeam ?: false,
                    userId.toInt()
                )
            )
        }
        val userGroupTitleAdapter = OneViewAdapter()
        val listAdapter = RatingPagedAdapter { userId ->
            navigate(
                RatingAndroidRouter.toUserRatingDetails(
                    selectedRatingId?.ratingId ?: -1,
                    selectedRatingId?.isMyTeam ?: false,
                    userId.toInt()
                )
            )
        }

        val inflater = LayoutInflater.from(context)
        val ratingList = mutableListOf<RatingModel>()

        val headView = inflater.inflate(R.layout.item_rating_head, list, false)

        headView.findViewById<TextView>(R.id.team_rating_btn).setOnClickListener {
            // The picker opens only when more than one rating is known. ratingList is filled by
            // the ratingListFlow collector, so it stays empty until that flow emits.
            if (ratingList.size > 1) {
                showDialog(SelectRatingDialog(ratingList, selectedRatingId) {
                    viewModel.onSelectRating(it)
                })
            }
        }

        headerAdapter.setView(headView)

        val userDividerView = inflater.inflate(R.layout.item_user_divider, list, false)

        val userGroupTitleView = inflater.inflate(R.layout.item_group_name, list, false)
        // The order of the adapters is the order on screen: header, top three, divider, fourth
        // user, group title, then the paged rest. The single-view adapters that are set to null
        // take no rows.
        list.adapter = ConcatAdapter(
            headerAdapter, topRatingAdapter, userDividerAdapter, userAdapter, userGroupTitleAdapter, listAdapter
        )

        getLifeCycleScope().launch {
            // The menu layout is inflated once per collector. Each toolbar state toggles its badge
            // and renders the layout again into a new navigation icon image.
            val menuLayout = View.inflate(context, com.elberex.tasks.R.layout.view_menu, null)

            viewModel.toolbarState.collect { state ->
                toolbar.title = state.title
                val navigationIcon = if (menuLayout != null) {
                    menuLayout.findViewById<ImageView>(com.elberex.tasks.R.id.is_new).apply {
                        if (state.isNew) visible() else gone()
                    }
                    ViewUtils.convertLayoutToImage(context, menuLayout)
                } else null
                toolbar.navigationIcon = navigationIcon
                toolbar.setNavigationOnClickListener {
                    (context as? ContainerActivity)?.openDrawer()
                }
            }
        }

        getLifeCycleScope().launch {
            viewModel.conditionsFlow.collect { conditions ->
                val rules = headView.findViewById<View>(R.id.rules)
                if (conditions.isEmpty()) {
                    rules.gone()
                } else {
                    rules.visible()
                }
                // The listener is replaced on each emission, so the dialog always shows the latest
                // conditions list.
                rules.setOnClickListener {
                    showDialog(ConditionsDialog(conditions))
                }
            }
        }

        getLifeCycleScope().launch {
            viewModel.getHeaderInfoFlow().collect { data ->
                val teamRatingBtn = headView.findViewById<TextView>(R.id.team_rating_btn)
                val ratingType = headView.findViewById<TextView>(R.id.rating_type)
                val userCount = headView.findViewById<TextView>(R.id.user_count)
                // Stored so that navigation and SelectRatingDialog use the rating the header shows
                // now.
                selectedRatingId = data.rating.id
                teamRatingBtn.text = data.rating.name
                // The down arrow appears only when data.canChangeRating is true. When it is false,
                // the drawable is null and removes any arrow set earlier.
                val icon = if (data.canChangeRating) {
                    ContextCompat.getDrawable(ratingType.context, R.drawable.ic_arrow_down_black_24)
                } else null
                teamRatingBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
                val textType = when (data.rating.type) {
                    RatingModel.Type.TEAM -> {
                        ratingType.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(ratingType.context, R.drawable.ic_team_users), null, null, null
                        )
                        context.getString(R.string.common_achievements_team_rating_title)
                    }
                    RatingModel.Type.GROUP -> {
                        ratingType.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(ratingType.context, R.drawable.ic_rating_outline_16), null, null, null
                        )
                        context.getString(R.string.common_achievements_group_rating_title)
                    }
                }
                ratingType.text = textType
                userCount.text = quantityString(
                    context, R.plurals.common_total_number_of_employees_text, data.userCount, *arrayOf(data.userCount)
                )

                // The group title row appears only above four users. For example, a userCount of 5
                // gives three top users, the fourth user, the title, then the paged list. A
                // userCount of 4 gives no title.
                if (data.userCount > 4) {
                    userGroupTitleAdapter.setView(userGroupTitleView)
                } else {
                    userGroupTitleAdapter.setView(null)
                }
            }
        }

        getLifeCycleScope().launch {
            viewModel.getTopUserRatingFlow().collect { data ->
                topRatingAdapter.submitData(data.take(3))
                val user = data.getOrNull(3)
                if (user != null) {
                    userAdapter.submitData(listOf(user))
                    userDividerAdapter.setView(userDividerView)
                } else {
                    userAdapter.submitData(listOf())
                    userDividerAdapter.setView(null)
                }
                // Empty data shows the empty view, but the list is not hidden. Non-empty data
                // hides the empty view and brings back a list that an earlier error had hidden.
                if (data.isEmpty()) {
                    emptyView.visible()
                } else {
                    emptyView.gone()
                    list.visible()
                }
            }
        }

        getLifeCycleScope().launch {
            viewModel.errorFlow.collect { error ->
                val state = if (error is CodeException) {
                    // RATING_UNAVAILABLE hides the whole list behind the unavailable view. NO_USERS
                    // keeps the list, so the header and rating switcher stay usable, and shows the
                    // no-users view beneath it. Any other code, or any other error, is shown as a
                    // network failure.
                    when (error.code) {
                        RatingMainViewModel.ErrorCodes.RATING_UNAVAILABLE -> {
                            list.gone()
                            RatingNotAvailable
                        }
                        RatingMainViewModel.ErrorCodes.NO_USERS -> {
                            list.visible()
                            userGroupTitleAdapter.setView(null)
                            NoUsers
                        }
                        else -> {
                            list.gone()
                            showMessage(CommonMessage.NoNetworkError())
                            EmptyFrameView.State.Network
                        }
                    }
                } else {
                    list.gone()
                    showMessage(CommonMessage.NoNetworkError())
                    EmptyFrameView.State.Network
                }
                // Every error path ends here. The chosen state is set and shown, and the swipe
                // spinner is stopped, because a failed request emits no new page flow to stop it.
                emptyView.setState(state)
                emptyView.visible()
                refresh.isRefreshing = false
            }
        }

        getLifeCycleScope().launch {
            viewModel.ratingListFlow.collect { ratings ->
                ratingList.clear()
                ratingList.addAll(ratings)
            }
        }

        getLifeCycleScope().launch {
            // Each new page flow replaces the previous one; its collecting job is cancelled
            var lastJob: Job? = null
            viewModel.getUserRatingPageFlow().collect {
                // The spinner stops as soon as a new page flow arrives, not when its first page
                // has loaded.
                lastJob?.cancel()
                refresh.isRefreshing = false
                // This is a child of the outer coroutine, so it is cancelled together with the
                // lifecycle scope, as well as by the next emission.
                lastJob = launch {
                    it.collect { page ->
                        listAdapter.submitData(page)
                    }
                }
            }
        }

        addLifecycleListener(object : Screen.LifecycleListener {
            override fun onShowed() {
                super.onShowed()
                // The data is requested again every time the screen is shown, and the list returns
                // to the top.
                request()
                scrollUp(list)
            }
        })
    }

    private fun scrollUp(list: RecyclerView) {
        // Jump close to the top first so the smooth scroll stays short
        if (list.getChildAdapterPosition(list.getChildAt(0)) > 10) {
            list.scrollToPosition(min(list.adapter?.itemCount ?: 0, 10))
        }
        list.smoothScrollToPosition(0)
    }

    private fun request() {
        // Without Arguments of this type, request is called with null, so no rating id or
        // first-available flag is passed to the view model.
        val args = arguments as? Arguments
        if (args != null) {
            viewModel.request(
                RatingModel.RatingId(args.ratingId, args.isMyTeam),
                args.showFirstAvailable
            )
        } else {
            viewModel.request(null)
        }
    }

    /**
     * These custom states act as keys. setStateView links each one to a layout, and setState later
     * picks it.
     */
    object RatingNotAvailable : EmptyFrameView.State.Custom()

    object NoUsers : EmptyFrameView.State.Custom()

    /**
     * ratingId and isMyTeam together form the RatingId that request sends to the view model, along
     * with showFirstAvailable.
     */
    class Arguments(
        val ratingId: Int,
        val isMyTeam: Boolean,
        val showFirstAvailable: Boolean
    ) : ScreenArguments
}
