/*
 * Shows a paged list of attempts for one material and status, with a count in the toolbar title
 * and an optional filter menu item. Page requests from ScrollDownPagination go to the view model's
 * load with the screen arguments. Results come back on attemptListFlow, which is combined with the
 * filter component's flow to update the list, title, filter badge, empty view and paging state.
 * Each filter emission calls refresh, which resets paging and asks for the first page again. An
 * item click opens task details and marks the page for reload on the next resume, except for
 * "not_started", where only a message is shown.
 */
package com.elberex.myteam.screens.materials_tab.material_attempts_list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Message
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.services.analytics.MyTeamAnalyticService
import com.elberex.core.view.ElberexToolbar
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.R_2
import com.elberex.myteam.data.models.MaterialAttemptModel
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.screens.materials_tab.filter.FilterScreenComponent
import com.elberex.myteam.screens.materials_tab.material_attempts_list.adapter.MaterialStatusAttemptsListAdapter
import com.elberex.screens.ScreenArguments
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class MaterialAttemptsListScreen : ElberexScreen() {

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R_2.layout.screen_myteam_materials_list, container, false)

    private val analyticService: MyTeamAnalyticService =
        BaseApp.getApplication().assembly.getInstance(MyTeamAnalyticService::class.java)

    private val viewModel: MaterialAttemptsListViewModel by viewModels()

    /**
     * Each page request becomes a viewModel.load call built from the Arguments fields; when
     * arguments are not Arguments, nothing is loaded. Success or failure is reported to paging
     * later, from the result collector in onCreate.
     */
    internal val paging: ScrollDownPagination = ScrollDownPagination(object : OnRequestPageListener {
        override fun onLoadPage(page: Int, onLoadCallback: OnLoadPageFinishCallback) {
            (arguments as? Arguments)?.apply {
                viewModel.load(contentType, id, status, parentId, page)
            }
        }
    })

    /**
     * Set just before navigating to task details and cleared in onResume, so the current page
     * reloads once after returning.
     */
    private var reloadOnResume = false

    /**
     * The filter is scoped to the module and parent, with a one-element list holding this screen's
     * content type; any other argument type yields null arguments.
     */
    private val filterScreenComponent = FilterScreenComponent.Builder()
        .arguments {
            (it as? Arguments)?.let { args ->
                FilterScreenComponent.Arguments(
                    args.moduleId,
                    args.parentId,
                    listOf(args.contentType),
                    true
                )
            }
        }
        .build(this)

    override fun onCreate() {
        super.onCreate()

        val adapter = MaterialStatusAttemptsListAdapter { onItemClick(it) }

        val emptyView = root.findViewById<EmptyFrameView>(R_2.id.empty_view)
        val swipeLayout = root.findViewById<SwipyRefreshLayout>(R_2.id.swipe_layout)
        // Starts with no count; the count is added once a successful result arrives.
        val toolbar = root.findViewById<ElberexToolbar>(R_2.id.toolbar).apply {
            setNavigationOnClickListener { navigate(Navigation.Back()) }
            inflateMenu(R_2.menu.menu_employee_materials)
            title = getToolbarTitle(null)
        }
        val filterItem = toolbar.menu.findItem(R_2.id.filter)

        swipeLayout.setOnRefreshListener { refresh() }

        root.findViewById<RecyclerView>(R_2.id.list).apply {
            this.adapter = adapter
            layoutManager = LinearLayoutManager(this@MaterialAttemptsListScreen.context)
        }

        // The filter menu is allowed only for statuses other than "not_started"; missing arguments
        // count as false.
        val useFilter = (arguments as? Arguments)?.let { it.status != "not_started" } ?: false

        // Reload the list whenever the filter changes
        getLifeCycleScope().launch {
            // Every filter change restarts paging from the beginning.
            filterScreenComponent.flow.collect { refresh() }
        }

        getLifeCycleScope().launch {
            // combine emits only after both flows have produced a value, then again on each
            // emission of either one, so a filter change also re-renders the last result.
            viewModel.attemptListFlow.combine(
                filterScreenComponent.flow
            ) { data, filterModel ->
                swipeLayout.isRefreshing = false

                val state: EmptyFrameView.State = when (data) {
                    is MaterialAttemptsListViewModel.Result.Error -> {
                        filterItem.isVisible = false
                        showMessage(CommonMessage.NoNetworkError())
                        // Tells paging the request failed.
                        paging.onLoadPageError()
                        EmptyFrameView.State.Network
                    }
                    is MaterialAttemptsListViewModel.Result.Loading -> {
                        filterItem.isVisible = false
                        EmptyFrameView.State.Loading
                    }
                    is MaterialAttemptsListViewModel.Result.Success -> {
                        val filterIsSet = filterModel != null
                        toolbar.title = getToolbarTitle(data.totalCount)
                        adapter.setItems(data.items)
                        // When a filter is set, the item stays visible even if the result is
                        // empty, so the filter can still be changed. Example: a filter is set and
                        // 0 items come back, so the item is visible. With no filter and 0 items,
                        // it is hidden.
                        filterItem.isVisible = useFilter && (filterIsSet || data.items.isNotEmpty())
                        // The "is_new" view in the action layout acts as a badge that is shown
                        // only while a filter is active.
                        filterItem
                            .actionView
                            ?.findViewById<View>(R_2.id.is_new)
                            ?.visibility = if (filterIsSet) View.VISIBLE else View.GONE
                        // Passes the last-page flag so paging knows whether more pages remain.
                        paging.onLoadPageFinished(data.isLastPage)

                        if (filterIsSet) EmptyFrameView.State.Filter else EmptyFrameView.State.List
                    }
                }

                emptyView.setState(state)
                // The state is always set, but the empty view is shown only when the adapter has
                // no items.
                emptyView.visibility = if (adapter.itemCount != 0) View.GONE else View.VISIBLE
            }.collect()
        }
    }

    override fun onResume() {
        super.onResume()
        if (reloadOnResume) {
            // The flag is cleared before reloading, so only one reload happens per return from
            // details.
            reloadOnResume = false
            paging.reloadPage()
        }
    }

    internal fun refresh() {
        // Reset runs first, so the scroll trigger that follows requests the first page and not the
        // next one.
        paging.reset()
        paging.onScrollIsDown()
    }

    /**
     * Builds the status label and appends the count only when it is positive. Example: status
     * "checking" with count 12 gives the under-check text followed by " (12)". A null or 0 count
     * adds nothing, an unknown status gives an empty label, and when there are no Arguments the
     * result is "".
     */
    internal fun getToolbarTitle(count: Int?): String {
        return (arguments as? Arguments)?.let {
            val statusTitle: String = when (it.status) {
                "not_started" -> context.getString(R_2.string.myteam_tasks_no_executions_text)
                "checking" -> context.getString(R_2.string.common_under_check_text)
                "completed" -> context.getString(R_2.string.common_accepted_status_text)
                "failed" -> context.getString(R_2.string.common_declined_status_text)
                "rejected" -> context.getString(R_2.string.common_needs_improvement_status_text)
                else -> ""
            }
            val suffix = if (count != null && count > 0) " ($count)" else ""
            "$statusTitle$suffix"
        } ?: ""
    }

    private fun onItemClick(item: MaterialAttemptModel) {
        (arguments as? Arguments)?.let {
            // Attempts in "not_started" have nothing to show, so they send an analytics event and
            // a toast instead of navigating.
            if (it.status != "not_started") {
                reloadOnResume = true
                navigate(
                    MyTeamAndroidRouter.toTaskDetailsScreen(
                        it.contentType,
                        it.id,
                        item.userId,
                        item.attemptId,
                        it.parentId
                    )
                )
            } else {
                analyticService.sendTaskDetailsUnavailableEvent()
                showMessage(Message.Resource(R_2.string.myteam_tasks_the_task_not_done_toast))
            }
        }
    }

    /**
     * Describes one list: the module, the content type and id of the material, the attempt status
     * used for title and filtering, and the parent passed on to loading and details.
     */
    class Arguments(
        val moduleId: Int,
        val contentType: String,
        val id: Int,
        val status: String,
        val parentId: ParentId
    ) : ScreenArguments
}
