/*
 * Shows a list for picking one team group, built from two adapters joined in a ConcatAdapter: the
 * grouped adapter holds labels and the current or root groups, and the paged adapter holds child
 * groups loaded page by page. onCreate connects the view model's flows for errors, root groups,
 * paged groups, path route and toolbar state to the views. The local variables refreshGroupId and
 * selectedGroupId are captured and shared by all of these listeners. Every selection goes through
 * onAdapterSelect, which updates both adapters and the submit button. The chosen id reaches
 * Arguments.onSelect either on submit or automatically when only one entry exists, and the first
 * group request is made only after every collector has been launched.
 */
package com.elberex.myteam.screens.team_select

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elberex.authorization.screens.verification.info.group.SelectParentGroupDialog
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.addOnChangeListener
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.gone
import com.elberex.core.paging.PagedSource
import com.elberex.core.services.CodeException
import com.elberex.core.utils.ViewUtils
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.visible
import com.elberex.myteam.MyTeamResources
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.data.repository.TeamGroupRepository
import com.elberex.myteam.screens.team_select.adapter.TeamSelectGroupedAdapter
import com.elberex.myteam.screens.team_select.adapter.TeamSelectPagedAdapter
import com.elberex.myteam.screens.team_select.data.TeamSelectUiModel
import com.elberex.screens.ScreenArguments
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * Needs an Arguments instance: without one, no back handler is set, no initial request is made and
 * submit does nothing.
 */
internal class TeamSelectScreen : ElberexScreen() {

    private val viewModel: TeamSelectViewModel by viewModels()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View
        = layoutInflater.inflate(MyTeamResources.layout.dialog_team_select, container, false)

    override fun onCreate() {
        super.onCreate()

        root.run {
            val toolbar = findViewById<Toolbar>(MyTeamResources.id.toolbar)
            val emptyView = findViewById<EmptyFrameView>(MyTeamResources.id.empty_view)
            val list = findViewById<RecyclerView>(MyTeamResources.id.list)
            val submit = findViewById<ElberexButtonView>(MyTeamResources.id.submit)
            val swipe = findViewById<SwipeRefreshLayout>(MyTeamResources.id.swipe)
            // Group reloaded by pull-to-refresh. It is set to the header item's id for each paged
            // result and reset to null when the root groups are shown, so refreshing at the root
            // level reloads the roots.
            var refreshGroupId: ParentId? = null
            // Id passed to onSelect when submit is clicked.
            var selectedGroupId: ParentId? = null
            // Starts as a no-op because the adapter click lambdas below are created before the
            // real handler is assigned; they call through this variable, so they see the later
            // value.
            var onAdapterSelect: (ParentId?) -> Unit = { }

            val arguments = arguments as? Arguments
            if (arguments != null) {
                toolbar.setNavigationOnClickListener { arguments.onBack() }
                // With a starting group the icon is a fixed close icon. Otherwise it is a menu
                // layout rendered to a drawable and redrawn on every toolbarState emission, so the
                // is_new badge follows state.isNew.
                if (arguments.groupId != null) {
                    toolbar.setNavigationIcon(MyTeamResources.drawable.ic_close)
                } else {
                    // Inflated once without a parent and reused for every emission.
                    val menuIcon = View.inflate(this@TeamSelectScreen.context, MyTeamResources.layout.view_menu, null)
                    lifeCycleScope.launch {
                        viewModel.toolbarState.collect { state ->
                            val drawable = menuIcon?.run {
                                findViewById<ImageView>(MyTeamResources.id.is_new).run {
                                    if (state.isNew) visible() else gone()
                                }
                                ViewUtils.convertLayoutToImage(this@TeamSelectScreen.context, menuIcon)
                            }
                            toolbar.setNavigationIcon(drawable)
                        }
                    }
                }
            }

            // A navigation-up click selects that group and asks the view model for its path.
            val groupedAdapter = TeamSelectGroupedAdapter(
                onNavigationUpClick = {
                    onAdapterSelect(it.groupId)
                    viewModel.requestPath(it.groupId)
                },
                onClick = {
                    onAdapterSelect(it.groupId)

                    if (it is TeamSelectItemModel.Group && it.groupsCount > 0) {
                        // Only a group that has child groups drills down; emails and groups
                        // without children are just selected.
                        onRequestChildGroup(it)
                    }
                },
            )
            val pagedAdapter = TeamSelectPagedAdapter(
                onClick = {
                    onAdapterSelect(it.groupId)

                    if (it is TeamSelectItemModel.Group && it.groupsCount > 0) {
                        onRequestChildGroup(it)
                    }
                },
            )

            // The real handler. It marks the same id in both adapters so only one row is
            // highlighted across the joined list. The submit button is visible only while an id is
            // selected; a null id, for example from choosing all teams, hides it.
            onAdapterSelect = { groupId ->
                selectedGroupId = groupId
                groupedAdapter.setSelected(groupId)
                pagedAdapter.setSelected(groupId)

                if (selectedGroupId != null) {
                    submit.visibility = View.VISIBLE
                } else {
                    submit.visibility = View.GONE
                }
            }

            // Reloads the last header group, or the roots when refreshGroupId is null.
            swipe.setOnRefreshListener {
                viewModel.requestGroup(refreshGroupId)
            }
            emptyView.setState(EmptyFrameView.State.Loading)
            list.layoutManager = LinearLayoutManager(this@TeamSelectScreen.context)
            list.adapter = ConcatAdapter(groupedAdapter, pagedAdapter)
            // The empty view is shown only when the joined adapters hold zero items in total.
            list.adapter?.addOnChangeListener { itemCount ->
                if (itemCount == 0) {
                    emptyView.visibility = View.VISIBLE
                } else {
                    emptyView.visibility = View.GONE
                }
            }

            submit.setOnClickListener {
                (this@TeamSelectScreen.arguments as? Arguments)?.onSelect?.invoke(selectedGroupId)
            }

            lifeCycleScope.launch {
                // Stops the refresh spinner and picks the empty state. IOException shows the
                // network state, NoParentIdThrowable reloads the roots instead, and any other
                // error shows the list state. Both adapters are then cleared whatever the error
                // was.
                viewModel.errorFlow.collect { throwable ->
                    swipe.isRefreshing = false
                    when (throwable) {
                        is IOException -> emptyView.setState(EmptyFrameView.State.Network)
                        is TeamGroupRepository.NoParentIdThrowable -> viewModel.requestGroup(null)
                        else -> emptyView.setState(EmptyFrameView.State.List)
                    }
                    groupedAdapter.setItems(emptyList())
                    pagedAdapter.submitData(null)
                    // A message is shown only for a CodeException whose code is not 2003; other
                    // errors give no message.
                    if (throwable is CodeException && throwable.code != 2003) {
                        showMessage(CommonMessage.error(throwable))
                    }
                }
            }
            lifeCycleScope.launch {
                viewModel.rootGroups.collect { value ->
                    swipe.isRefreshing = false

                    // A Group counts as itself plus its child groups, and an Email counts as 1.
                    // One root holding one Group with 0 children gives 1 and is picked
                    // automatically. If that Group has 2 children the total is 3, so the list is
                    // shown.
                    val countItems = value
                        .flatMap { it.groups }
                        .sumOf {
                            when (it) {
                                is TeamSelectItemModel.Group -> it.groupsCount + 1
                                is TeamSelectItemModel.Email -> 1
                            }
                        }
                    // Only one selectable entry in total: pick it right away
                    val singleGroup = value.size == 1 && countItems == 1

                    if (singleGroup) {
                        (this@TeamSelectScreen.arguments as Arguments).onSelect(value.first().groups.first().groupId)
                    } else {
                        // Flattens the roots into one list with a Label followed by that root's
                        // items for each root. The label uses the direct-manager text when the
                        // root has exactly one entry with a ParentId.Manager id; otherwise it uses
                        // the root's name or an empty string.
                        groupedAdapter.setItems(
                            value.fold(
                                initial = mutableListOf(),
                                operation = { acc, rootGroup ->
                                    val groupId = rootGroup.groups.takeIf { it.size == 1 }?.firstOrNull()?.groupId
                                    acc.also {
                                        it.addAll(
                                            listOf(
                                                if (groupId is ParentId.Manager) {
                                                    TeamSelectUiModel.Label(
                                                        this@TeamSelectScreen.context.getString(MyTeamResources.string.myteam_direct_manager_text)
                                                    )
                                                } else {
                                                    TeamSelectUiModel.Label(rootGroup.name ?: "")
                                                },
                                            ) +
                                                    rootGroup.groups.map { TeamSelectUiModel.Item(it) }
                                        )
                                    }
                                },
                            ),
                        )
                        // Back at the root level, so refresh must reload the roots and the paged
                        // child list is cleared.
                        refreshGroupId = null
                        pagedAdapter.submitData(null)
                        emptyView.setState(EmptyFrameView.State.List)
                    }
                }
            }
            lifeCycleScope.launch {
                // Holds the job that collects the current paged source. Each new emission cancels
                // the previous job, so only the latest source feeds pagedAdapter.
                var request: Job? = null
                viewModel.groupsPaged.collect { value ->
                    swipe.isRefreshing = false
                    // Reset for each new source, so the list scrolls to the top after that
                    // source's first commit and not after later pages load.
                    var enableScrollToZero = true

                    request?.cancel()
                    emptyView.setState(EmptyFrameView.State.Loading)
                    request = launch {
                        value.collect { page ->
                            page.page.items
                                .firstOrNull()
                                ?.let { item ->
                                    refreshGroupId = item.item.groupId
                                    // The first item of the page becomes the header: its group
                                    // row, plus a label with the child count when it is positive.
                                    // For example, groupsCount 3 gives the text followed by "
                                    // (3)".
                                    groupedAdapter.setItems(
                                        listOfNotNull(
                                            TeamSelectUiModel.Group(item.item),
                                            item.item.groupsCount.takeIf { it > 0 }?.let { countItems ->
                                                TeamSelectUiModel.Label(
                                                    "${this@TeamSelectScreen.context.getString(MyTeamResources.string.myteam_drilldown_internal_teams_count_text)} ($countItems)"
                                                )
                                            },
                                        ),
                                    )
                                }

                            // Turns each group model of the current page into Item rows for its
                            // groups, keeping the page's next, prev and error values.
                            val pageItems = PagedSource.Page(
                                items = page.page.items.flatMap { item -> item.groups.map(TeamSelectUiModel::Item) },
                                next = page.page.next,
                                prev = page.page.prev,
                                error = page.page.error,
                            )
                            // Maps each flattened list of UI items back to the model it came from,
                            // so adapter requests can be translated back into models.
                            val indexes = mutableMapOf<List<TeamSelectUiModel.Item>, TeamSelectGroupModel>()
                            // Each stored page is converted the same way as the current page, and
                            // each produced list is recorded in indexes as it is built.
                            val pagesItems = page.pages
                                .mapValues { pageMap ->
                                    PagedSource.Page(
                                        items = pageMap.value.items
                                            .flatMap { group ->
                                                group.groups.map(TeamSelectUiModel::Item)
                                                    .also { uiItems -> indexes[uiItems] = group }
                                            },
                                        next = pageMap.value.next,
                                        prev = pageMap.value.prev,
                                        error = pageMap.value.error,
                                    )
                                }
                            pagedAdapter.submitData(
                                page = PagedSource.ResultPage(
                                    page = pageItems,
                                    pages = pagesItems,
                                    initialKey = page.initialKey,
                                    request = {
                                        val items = it.items
                                            .map { item -> indexes.entries.find { items -> items.key.contains(item) } }
                                            .mapNotNull { group -> group?.value }

                                        page.request.invoke(
                                            when (it) {
                                                is PagedSource.Request.Next -> PagedSource.Request.Next(items)
                                                is PagedSource.Request.Prev -> PagedSource.Request.Prev(items)
                                                is PagedSource.Request.Reload -> PagedSource.Request.Reload(items)
                                                is PagedSource.Request.Reset -> PagedSource.Request.Reset(items)
                                            },
                                        )
                                    },
                                ),
                                onCommitCallback = {
                                    emptyView.setState(EmptyFrameView.State.List)
                                    if (enableScrollToZero) {
                                        enableScrollToZero = false
                                        // Posting the scroll lets it run after the committed data
                                        // has been laid out.
                                        list.post {
                                            list.scrollToPosition(0)
                                        }
                                    }
                                }
                            )
                        }
                    }
                }
            }
            lifeCycleScope.launch {
                // Opens a dialog listing all teams with id 0 first, followed by each route.
                // Choosing id 0 maps to null, which loads the roots without changing the
                // selection. Any other id is selected as ParentId.Group and loaded.
                viewModel.pathRoute.collect { routes ->
                    showDialog(
                        SelectParentGroupDialog(
                            items = listOf(
                                SelectParentGroupDialog.Item(
                                    id = 0,
                                    title = this@TeamSelectScreen.context.getString(MyTeamResources.string.myteam_all_teams_title),
                                )
                            ) + routes.map { value ->
                                SelectParentGroupDialog.Item(
                                    id = value.id,
                                    title = value.name,
                                )
                            },
                            listener = { item ->
                                val groupId = if (item.id != 0) ParentId.Group(item.id) else null
                                groupId?.let { onAdapterSelect.invoke(it) }
                                viewModel.requestGroup(groupId)
                            }
                        ),
                    )
                }
            }

            (this@TeamSelectScreen.arguments as? Arguments)?.run {
                // Loads the starting group, or the roots when groupId is null, and selects it so
                // the submit button appears for a non-null id.
                viewModel.requestGroup(groupId)
                onAdapterSelect(groupId)
            }
        }
    }

    /**
     * Drill-down helper shared by both adapters' click handlers.
     */
    private fun onRequestChildGroup(item: TeamSelectItemModel) {
        viewModel.requestGroup(item.groupId)
    }

    /**
     * groupId is the starting group and also chooses between the close icon and the menu icon.
     * onSelect receives the chosen id, and onBack is called on a navigation click.
     */
    class Arguments(
        val groupId: ParentId?,
        val onSelect: (ParentId?) -> Unit,
        val onBack: () -> Unit,
    ) : ScreenArguments
}
