/*
 * Shows one task attempt as a RecyclerView list and lets the user accept it or remove reviewer
 * comments. onCreate wires the views and starts collectors for the view model's state, review and
 * remove-comment flows. It then issues the first request built from the screen Arguments. Item
 * taps navigate or open a dialog, and accept sends each answer's comment input. Removing a comment
 * first goes to the view model, and the list is edited only when removeCommentFlow reaches
 * removeComment. A keyboard listener toggles the review button container and is unregistered in
 * onDestroy.
 */
package com.elberex.myteam.screens.materials_tab.task_details

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.gone
import com.elberex.core.hideKeyboard
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.analytics.MyTeamAnalyticService
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.toModel
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.visible
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.R
import com.elberex.myteam.data.models.ItemModel
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.data.models.TaskAnswerReviewModel
import com.elberex.myteam.screens.materials_tab.task_details.adapter.EmptyViewHolder
import com.elberex.myteam.screens.materials_tab.task_details.adapter.TaskDetailsAdapter
import com.elberex.screens.ScreenArguments
import com.elberex.tasks.screens.process.dialogs.TaskAboutDialog
import kotlinx.coroutines.launch
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

internal class TaskDetailsScreen : ElberexScreen(), TaskReviewClickListener,
    KeyboardVisibilityEventListener {

    /**
     * Read in onVisibilityChanged: an open keyboard hides the review button container only while
     * this is true.
     */
    var isShowCheckContainer: Boolean = false
    /**
     * Resolved from the application assembly when the screen object is constructed, not lazily.
     */
    private val analyticService: MyTeamAnalyticService =
        BaseApp.getApplication().assembly.getInstance(MyTeamAnalyticService::class.java)

    /**
     * Created on first use during onCreate through ViewModelLazyInitializer, which also attaches
     * the view model to this screen.
     */
    internal val viewModel: TaskDetailViewModel by lazy {
        ViewModelLazyInitializer(this).invoke() as TaskDetailViewModel
    }
    /**
     * Looked up through TimeHandlerProvider the first time it is read, when the adapter is built
     * in onCreate.
     */
    private val timeHandler: ElberexTimeHandler
            by lazy(TimeHandlerProvider)

    /**
     * Kept so onDestroy can unregister this screen from keyboard visibility events.
     */
    private var keyboardVisibilityEventListener: Unregistrar? = null


    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup
    ): View {
        return layoutInflater.inflate(
            R.layout.screen_task_details,
            container,
            false
        )
    }

    override fun onCreate() {
        super.onCreate()
        analyticService.sendTaskDetailsOpenEvent()
        with(root) {

            val toolbar = findViewById<ElberexToolbar>(R.id.toolbar)
            val recyclerView = findViewById<RecyclerView>(R.id.list)
            val emptyView = findViewById<EmptyFrameView>(R.id.empty_view)
            val reviewBtnContainer = findViewById<View>(R.id.review_btn_container)
            val acceptButton = findViewById<View>(R.id.btn_accept)
            // The screen itself is the adapter's scrollListener, and taps on items go to
            // onItemClick.
            val adapter =
                TaskDetailsAdapter(
                    scrollListener = this@TaskDetailsScreen,
                    timeHandler = timeHandler,
                    listener = ::onItemClick
                )

            // The cast requires the screen's context to be an Activity; any other context throws
            // ClassCastException here.
            keyboardVisibilityEventListener =
                KeyboardVisibilityEvent.registerEventListener(
                    this@TaskDetailsScreen.context as Activity,
                    this@TaskDetailsScreen
                )
            // The adapter's items are mapped when the button is pressed, so the reviewer comment
            // input they hold at click time is what gets sent.
            acceptButton.setOnClickListener {
                (arguments as? Arguments)?.let {
                    viewModel.onAcceptClick(
                        contentType = it.contentType,
                        attemptId = it.attemptId,
                        parentId = it.parentId,
                        fields = adapter.items.mapFieldsForReview()
                    )
                }
            }


            toolbar.setNavigationOnClickListener {
                hideKeyboard(root)
                navigate(Navigation.Back())
            }

            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(this@TaskDetailsScreen.context)

            // Each flow gets its own coroutine in the lifecycle scope, because collect suspends
            // for as long as its flow keeps emitting.
            getLifeCycleScope().launch {
                viewModel.stateFlow.collect(
                    TaskStateCollector(
                        emptyView,
                        recyclerView,
                        adapter,
                        this@TaskDetailsScreen,
                        toolbar,
                        reviewBtnContainer
                    )
                )
            }

            getLifeCycleScope().launch {
                viewModel.reviewFlow.collect(
                    ReviewFlowCollector(this@TaskDetailsScreen)
                )
            }

            // All three collectors are launched before the initial request below, which runs only
            // when the screen has Arguments.
            getLifeCycleScope().launch {
                viewModel.removeCommentFlow.collect(
                    RemoveCommentCollector(
                        this@TaskDetailsScreen,
                        recyclerView
                    )
                )
            }

            (arguments as? Arguments)?.let { argument ->
                viewModel.request(
                    contentType = argument.contentType,
                    materialId = argument.materialId,
                    attemptId = argument.attemptId,
                    userId = argument.userId,
                    parentId = argument.parentId,
                )
            }
        }
    }


    /**
     * Finds the first answer item whose id equals answerId and replaces its reviewerComments with
     * a filtered copy. The row is rebound only if it is laid out and is an EmptyViewHolder. For
     * example, comments with ids 3, 5 and 7 and commentId 5 leave 3 and 7. Nothing happens without
     * a TaskDetailsAdapter or a matching answer.
     */
    internal fun removeComment(recyclerView: RecyclerView, answerId: Int, commentId: Int) {
        val adapter = recyclerView.adapter as? TaskDetailsAdapter ?: return
        // Status and User items never match, because only ItemModelWithComment items are compared
        // by id.
        val item = adapter.items.find {
            (it as? ItemModel.ItemModelWithComment)?.id == answerId
        } ?: return

        when (item) {
            is ItemModel.ItemModelWithComment.File -> {
                item.reviewerComments = item.reviewerComments
                    .filter { it.id != commentId }
            }
            is ItemModel.ItemModelWithComment.Input -> {
                item.reviewerComments = item.reviewerComments
                    .filter { it.id != commentId }
            }
            is ItemModel.ItemModelWithComment.MultipleChoice -> {
                item.reviewerComments = item.reviewerComments
                    .filter { it.id != commentId }
            }
            else -> Unit
        }
        (recyclerView.findViewHolderForAdapterPosition(adapter.items.indexOf(item)) as? EmptyViewHolder)?.bind(
            item
        )
    }

    /**
     * Builds the accept payload: one TaskAnswerReviewModel per File, Input or MultipleChoice item,
     * in list order, while Status and User rows are dropped. The when has no else branch, so it
     * must cover every ItemModel kind to compile.
     */
    private fun List<ItemModel>.mapFieldsForReview(): List<TaskAnswerReviewModel> =
        mapNotNull { item ->
            when (item) {
                is ItemModel.ItemModelWithComment.File -> TaskAnswerReviewModel(
                    id = item.id,
                    type = item.type,
                    reviewerCommentInput = item.reviewerCommentInput
                )
                is ItemModel.ItemModelWithComment.Input -> TaskAnswerReviewModel(
                    id = item.id,
                    type = item.type,
                    reviewerCommentInput = item.reviewerCommentInput
                )
                is ItemModel.ItemModelWithComment.MultipleChoice -> TaskAnswerReviewModel(
                    id = item.id,
                    type = item.type,
                    reviewerCommentInput = item.reviewerCommentInput
                )
                is ItemModel.Status -> null
                is ItemModel.User -> null
            }
        }

    /**
     * Acts only when the screen has Arguments. A user row opens that employee's details under the
     * same parentId. A status row opens a TaskAboutDialog. A file row opens the full image screen
     * or the file's URL.
     */
    internal fun onItemClick(item: ItemModel) {
        (arguments as? Arguments)?.let { argument ->
            when (item) {
                is ItemModel.User -> {
                    analyticService.sendTaskDetailsUserStatOpenEvent()
                    navigate(
                        MyTeamAndroidRouter.toEmployeeDetailsScreen(
                            userId = item.id,
                            parentId = argument.parentId
                        )
                    )
                }
                is ItemModel.Status -> {
                    // The dialog gets an image only when hasAnySize is true. Tapping the image
                    // opens the full image screen and registers an ItemClickLifecycleListener with
                    // this screen and the clicked item.
                    showDialog(
                        TaskAboutDialog(
                            description = item.aboutTask.description,
                            image = item.aboutTask.image.takeIf { it.hasAnySize() }
                                ?.toModel(),
                            onImageClick = {
                                navigate(
                                    BaseRouter.toFullImageScreen(item.aboutTask.image)
                                )
                                addLifecycleListener(
                                    ItemClickLifecycleListener(
                                        this,
                                        item
                                    )
                                )
                            }
                        )
                    )
                }
                is ItemModel.ItemModelWithComment.File -> {
                    analyticService.sendTaskDetailsFileOpenEvent()
                    // Only the exact type "image" opens the image viewer. Any other file is opened
                    // by URL, and a null url leaves just the analytics event.
                    if (item.type == "image") {
                        navigate(BaseRouter.navigateToFullImageScreen(Image(item.file)))
                    } else {
                        item.file.url?.let { navigate(Navigation.Url(it)) }
                    }
                }

                else -> Unit
            }
        }
    }

    /**
     * The handle is cleared after unregistering, so a second onDestroy finds null and skips the
     * call.
     */
    override fun onDestroy() {
        keyboardVisibilityEventListener?.unregister()
        keyboardVisibilityEventListener = null
        super.onDestroy()
    }

    /**
     * Looks the list up again by id rather than holding a reference, then jumps to the position
     * without animation.
     */
    override fun onCollapseComment(position: Int) {
        root.findViewById<RecyclerView>(R.id.list).scrollToPosition(position)
    }

    /**
     * Only asks the view model to delete the comment for this attempt; the adapter items are
     * changed solely by removeComment.
     */
    override fun onRemoveComment(answerId: Int, commentId: Int) {
        (arguments as? Arguments)?.let { argument ->
            viewModel.onRemoveComment(
                attemptId = argument.attemptId,
                answerId = answerId,
                commentId = commentId,
                parentId = argument.parentId
            )
        }
    }

    /**
     * The container is hidden only when the keyboard is open and isShowCheckContainer is true. In
     * every other case it is reset to transparent and faded to opaque after a 200 ms delay. For
     * example, an open keyboard with the flag false still fades it in.
     */
    override fun onVisibilityChanged(isOpen: Boolean) {
        val container = root.findViewById<View>(R.id.review_btn_container)
        if (!isOpen || !isShowCheckContainer) {
            container.alpha = 0f
            container.visible()
            container
                .animate()
                .alpha(1f)
                .setStartDelay(200)
        } else {
            container.gone()
        }
    }


    /**
     * Read by onCreate, the review reload, accept, item clicks and comment removal; each of these
     * does nothing when the screen's arguments are of another type.
     */
    class Arguments(
        val contentType: String,
        val materialId: Int,
        val userId: Int,
        val attemptId: Int,
        val parentId: ParentId
    ) : ScreenArguments
}
