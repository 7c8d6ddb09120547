/*
 * Shows one scrolling list built from three adapters in a ConcatAdapter: an improvement widget, a
 * drafts section, and the paged task list. It also wires pull-to-refresh, a swipe gesture on
 * drafts, and a category filter. Data comes from view-model flows collected in lifeCycleScope and
 * goes into those adapters, while user actions go back to the view model or to navigation.
 * deleteAnimationShowed is shared by the one-off swipe hint and the swipe callback, and
 * filterController is shared by the categories flow, the filter screen and the show listener. The
 * filter menu item and its badge can only change after updateToolbar has stored the menu.
 */
package com.elberex.tasks.screens.tasks

import android.animation.Animator
import android.animation.AnimatorSet
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.addOnChangeListener
import com.elberex.core.app.BaseApp
import com.elberex.core.gone
import com.elberex.core.string
import com.elberex.core.toPx
import com.elberex.core.visible
import com.elberex.core.container_manager.animators.InOutViewAnimator
import com.elberex.core.experemental.screens.ElberexPagerScreen
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.providers.filter.data.CategoryFilter
import com.elberex.core.providers.filter.data.UnionFilter
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.decorators.StubPaddingNoImageLineDecorator
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.screens.Screen
import com.elberex.tasks.R
import com.elberex.tasks.TasksRouter
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.data.models.CategoryModel
import com.elberex.tasks.dialogs.DeleteTaskDialog
import com.elberex.tasks.screens.main.LockScrollProvider
import com.elberex.tasks.screens.tasks.adapter.DraftAdapter
import com.elberex.tasks.screens.tasks.adapter.TaskImprovementAdapter
import com.elberex.tasks.screens.tasks.adapter.TasksAdapter
import com.elberex.tasks.services.TasksAnalyticService

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * Implements LockScrollProvider so a host can receive lock or unlock requests through
 * setScrollListener, and ToolbarListener so the pager can hand it the toolbar in updateToolbar.
 */
class TasksScreen : ElberexScreen(), LockScrollProvider, ElberexPagerScreen.ToolbarListener {

    companion object {
        /**
         * Key under which the time the hint was last started is stored, in milliseconds.
         */
        const val DATE_DEL_ANIMATION_SHOW = "task_date_delete_animation_show"
    }

    private val viewModel by viewModels<TasksViewModel>()
    private var lockListener: LockScrollProvider.LockListener? = null
    private val timeHandler by lazy { BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java) }
    /**
     * Holds the chosen category options. It is handed to the filter screen, and its arguments are
     * read back in invalidateFilterState and onShowed.
     */
    private val filterController = FilterController<UnionFilter>()
    private val valueStore by lazy { BaseApp.getApplication().assembly.getInstance(KeyValueStore::class.java) }
    /**
     * Stays null until updateToolbar runs. Until then the safe calls in invalidateFilterState
     * leave the menu untouched.
     */
    private var menu: Menu? = null

    /**
     * Read by the draft bind callback and by the swipe callback, and set to true by the hint's
     * listener.
     */
    private var deleteAnimationShowed = false

    private val analyticService by lazy { BaseApp.getApplication().assembly.getInstance(TasksAnalyticService::class.java) }
    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_tasks, container, false)
    }

    override fun onCreate() {
        super.onCreate()
        val swipeLayout = root.findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty_view_container)
        val list = root.findViewById<RecyclerView>(R.id.list)
        val improvementAdapter = TaskImprovementAdapter {
            onImprovementWidgetClick()
        }
        swipeLayout.setColorSchemeResources(R.color.secondary)
        // The swipe-to-delete hint counts as shown if it was played within the last 30 days
        val currentShowDeleteDate = valueStore.getLong(DATE_DEL_ANIMATION_SHOW) / 1000
        // The elapsed seconds between now and the stored time go to getRelativeCountDays, and a
        // result of 30 or less marks the hint as already shown.
        deleteAnimationShowed =
            timeHandler.getRelativeCountDays(System.currentTimeMillis() / 1000 - currentShowDeleteDate) <= 30

        // The empty view starts hidden but is preset to Loading. The change listener below reveals
        // it when the list has no items.
        emptyView.gone()
        emptyView.setState(EmptyFrameView.State.Loading)
        // The spinner is cleared in the page collector, on both a page and an error.
        swipeLayout.setOnRefreshListener {
            viewModel.request()
        }

        // The first lambda gets a bound row and plays the hint once. The second opens the draft
        // with its task id and draft id. The trailing lambda deletes the draft.
        val draftsAdapter = DraftAdapter(3, timeHandler, {
            if (!deleteAnimationShowed) {
                showDeleteAnimation(it.itemView)
                // Stored in milliseconds to match the division by 1000 when it is read back.
                valueStore.setLong(DATE_DEL_ANIMATION_SHOW, System.currentTimeMillis())
            }
        }, {
            navigate(TasksRouter.toTaskProcessDraftScreen(it.taskId, it.id))
        }) {
            viewModel.deleteDraft(it.id)
        }

        // Assigned after the adapter exists, since the dialog needs the adapter
        var showDelDialog: (TaskModel) -> Unit = { _ -> }
        // The first lambda asks to delete a task through the dialog. The trailing one opens the
        // task.
        val tasksAdapter = TasksAdapter(timeHandler, {
            showDelDialog(it)
        }) {
            // Opening is refused only when the app is offline and the task has no offline copy.
            // Otherwise it navigates even while offline.
            if (!viewModel.isOnline() && it.offline == null) {
                showMessage(CommonMessage.NoNetworkError())
            } else {
                navigate(TasksRouter.toTaskProcessScreen(it.id))
            }
        }
        // On confirm, the task is deleted, the event is sent, the task's download state is cleared
        // and the visible page is reloaded.
        showDelDialog = {
            showDialog(DeleteTaskDialog(it.name) { all ->
                viewModel.deleteTask(it.id)
                analyticService.sendTaskDeleted()
                tasksAdapter.updateDownloadState(it, false)
                tasksAdapter.reloadCurrentPage()
            })
        }

        list.addItemDecoration(StubPaddingNoImageLineDecorator(context))
        // Isolated view types keep each adapter's view type ids from colliding. The argument order
        // fixes the display order: widget, then drafts, then tasks.
        val concatAdapter = ConcatAdapter(
            ConcatAdapter.Config.Builder().setIsolateViewTypes(true).build(),
            improvementAdapter,
            draftsAdapter,
            tasksAdapter
        )
        list.adapter = concatAdapter

        // The callback gets a Boolean that is true while a swipe is active and false when it ends.
        // draftsAdapter is passed so the callback can work on draft rows.
        ItemTouchHelper(
            TaskSwipeCallback(
                context,
                {
                    // Scroll locking and the refresh toggle happen only once the hint has been
                    // shown. Before the hint starts, the flag is false, so swipe events then
                    // leave scrolling and refresh alone.
                    if (deleteAnimationShowed) {
                        if (it) {
                            lockListener?.lockScroll()
                            swipeLayout.isEnabled = false
                        } else {
                            lockListener?.unlockScroll()
                            swipeLayout.isEnabled = true
                        }
                    }
                },
                draftsAdapter
            )
        ).attachToRecyclerView(list)

        // The count covers all three adapters, so any item, even the improvement widget, keeps the
        // list visible.
        concatAdapter.addOnChangeListener {
            if (it > 0) {
                emptyView.visibility = View.GONE
                list.visibility = View.VISIBLE
            } else {
                emptyView.visibility = View.VISIBLE
                list.visibility = View.GONE
            }
        }

        lifeCycleScope.launch {
            viewModel.categoriesFlow.collect {
                filterController.replace(CategoryFilter(it.map { options ->
                    CategoryFilter.CategoryOption(
                        id = options.id,
                        value = options.value,
                        parentId = options.parentId
                    )
                }))
                // The filter menu item is shown when categories arrive. Category ids are also
                // pushed to the view model.
                invalidateFilterState()
            }
        }

        lifeCycleScope.launch {
            // Only the latest page source is collected
            var pagesJob: Job? = null
            viewModel.pageFlow.collect { pages ->
                pagesJob?.cancel()
                pagesJob = lifeCycleScope.launch {
                    // An error ends this page flow. It switches the empty view to the network
                    // state and hides the list until pageFlow emits a new source.
                    pages.catch { e ->
                        e.printStackTrace()
                        swipeLayout.isRefreshing = false
                        emptyView.setState(EmptyFrameView.State.Network)
                        showMessage(CommonMessage.error(e))
                        emptyView.visible()
                        list.gone()
                    }.collect { page ->
                        swipeLayout.isRefreshing = false
                        tasksAdapter.submitData(page)
                    }
                }
            }
        }

        lifeCycleScope.launch {
            // Pushes each new improvement count into the widget.
            viewModel.improvementCount.collect {
                improvementAdapter.setCheckingCount(it)
            }
        }

        lifeCycleScope.launch {
            viewModel.getDrafts()
                .catch {
                    it.printStackTrace()
                }
                .collect {
                    // Drafts whose analytic event is not yet sent each get one event. Their ids
                    // are then passed to clearAnalyticSentFlag. For example, with drafts 4 (sent)
                    // and 9 (not sent), only 9 is reported and passed on.
                    val notSentDrafts = it.filter { !it.analyticSent }
                    notSentDrafts.forEach {
                        analyticService.sendTaskDraft(
                            it.taskId,
                            it.id,
                            it.createdAt
                        )
                    }
                    viewModel.clearAnalyticSentFlag(notSentDrafts.map { it.id })
                    // All drafts sit under a single header with id -1 whose title ends with the
                    // count, for example " (3)" for three drafts.
                    draftsAdapter.set(
                        mapOf(
                            CategoryModel(
                                -1,
                                context.string(R.string.tasks_draft_continue) + " (${it.size})",
                                -1
                            ) to it
                        )
                    )
                    // Gives the task list the task ids that have drafts.
                    tasksAdapter.setTasksDraftId(it.map {
                        it.taskId
                    })
                }
        }

        addLifecycleListener(object : Screen.LifecycleListener {
            // Snapshot of the filter arguments last reported, kept for the life of this listener.
            var lastFilter = listOf<FilterOption>()
            override fun onShowed() {
                super.onShowed()
                // A change in size, or an argument missing from the snapshot, sends the filter
                // event and updates the snapshot. For example, going from [a] to [a, b] counts as
                // a change, while [a, b] to [b, a] does not.
                if (filterController.arguments.size != lastFilter.size || !lastFilter.containsAll(
                        filterController.arguments
                    )
                ) {
                    lastFilter = filterController.arguments
                    analyticService.sendActionFilterFromTaskList()
                }
                // Every time the screen is shown, it requests fresh data and reloads the visible
                // page, so it picks up changes made on other screens.
                viewModel.request()
                tasksAdapter.reloadCurrentPage()
            }
        })

        analyticService.sendTasksOpenEvent()
    }

    /**
     * The hint moves the row's container in three sequential phases, and AnimatorSet's duration
     * applies to each phase. The first and third phases multiply 72 dp by the animator's value,
     * while the middle one pins the offset at -72 dp. With a null itemView or no container, every
     * update does nothing.
     */
    private fun showDeleteAnimation(itemView: View?) {
        val animator = InOutViewAnimator()
        AnimatorSet().apply {
            duration = 1000
            playSequentially(
                animator.animate {
                    itemView?.findViewById<View>(R.id.container)?.translationX =
                        -it * context.toPx(72f)
                },
                animator.animate {
                    itemView?.findViewById<View>(R.id.container)?.translationX =
                        -context.toPx(72f).toFloat()
                },
                animator.animate {
                    itemView?.findViewById<View>(R.id.container)?.translationX =
                        (-context.toPx(72f).toFloat()) + context.toPx(72f) * it
                }
            )
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // The flag is set once the hint starts, so other rows bound meanwhile do not
                    // start their own. A hint cut short still counts as shown for this screen.
                    deleteAnimationShowed = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    deleteAnimationShowed = true
                }

                override fun onAnimationCancel(animation: Animator) {
                    deleteAnimationShowed = true
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }.start()
    }

    private fun onImprovementWidgetClick() {
        navigate(TasksRouter.navigateToTasksImprovementScreen())
    }

    fun onFilterClick() {
        navigate(BaseRouter.toFilterScreen(filterController))
    }

    /**
     * Sends the selected category ids to the view model. It shows the is_new badge when at least
     * one is selected, for example ids [5, 7], and hides it for an empty list. showFilter then
     * sets the item's visibility.
     */
    private fun invalidateFilterState(showFilter: Boolean = true) {
        val filterItem = menu?.findItem(R.id.filter)
        val isNew = filterItem?.actionView?.findViewById<View>(R.id.is_new)
        filterController.arguments.mapNotNull { (it as? CategoryFilter.CategoryOption)?.id }
            .let {
                viewModel.onFilterChange(it)
            }
        if (filterController.arguments.mapNotNull { (it as? CategoryFilter.CategoryOption)?.id }
                .isNotEmpty()) isNew?.visibility = View.VISIBLE else isNew?.visibility = View.GONE
        filterItem?.isVisible = showFilter
    }

    override fun setScrollListener(listener: LockScrollProvider.LockListener?) {
        lockListener = listener
    }

    override fun updateToolbar(toolbar: ElberexToolbar) {
        // Clearing first stops repeated calls from stacking duplicate menu items.
        toolbar.menu.clear()
        toolbar.inflateMenu(R.menu.menu_tasks)
        menu = toolbar.menu
        // The filter item uses an action view, so the click is attached to that view directly.
        menu?.findItem(R.id.filter)?.actionView?.setOnClickListener {
            onFilterClick()
        }
        // Attaching the toolbar also triggers a data request.
        viewModel.request()
    }

}
