/*
 * Shows one task as a scrollable form, with a header for the description, drafts and review above
 * the input fields, and a submit button. An empty frame takes the place of the list when there are
 * no fields, on a load error, and for completion or limit screens. onCreate wires the views to
 * several view-model flows, each collected in its own lifeCycleScope coroutine. User events go
 * back to the view model, mostly through setFieldValue: field edits, the file, drop-down, scan and
 * date pickers, favorite and share. commitInput runs before any action that leaves or submits: it
 * hides the keyboard, clears focus from the focused EditText, yields once, and only then runs the
 * action. The canGoBack flag decides whether pausing or pressing back triggers such a commit
 * first.
 */
package com.elberex.tasks.screens.process

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common.view.OneViewAdapter
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Message
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.commonresources.views.ExpandableTextView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.addOnChangeListener
import com.elberex.core.lazyInject
import com.elberex.core.dialogs.SelectFileDialog
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.availableSpaceOnDevice
import com.elberex.core.gone
import com.elberex.core.hideKeyboard
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.tasks.LimitConstant
import com.elberex.core.services.analytics.AnalyticData
import com.elberex.core.services.analytics.with
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.toMarkDown
import com.elberex.core.utils.TintUtils
import com.elberex.core.visible
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.tasks.R_2
import com.elberex.tasks.TasksRouter
import com.elberex.tasks.data.model.FieldModel
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.deeplinks.TasksFormatter
import com.elberex.tasks.deeplinks.TasksFormatterArguments
import com.elberex.tasks.deeplinks.WebUrlConsts
import com.elberex.tasks.screens.process.adapter.TaskFieldsAdapter
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel
import com.elberex.tasks.screens.process.dialogs.FieldDateDialog
import com.elberex.tasks.screens.process.dialogs.FieldDropDownDialog
import com.elberex.tasks.screens.process.dialogs.FieldScanDialog
import com.elberex.tasks.screens.process.dialogs.NoSpaceLeftDialog
import com.elberex.tasks.screens.process.dialogs.SelectDraftDialog
import com.elberex.tasks.services.TasksAnalyticService
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

/**
 * Screen for filling in and sending a task answer. It reads its task, attempt and draft ids from
 * Arguments, and most of its state lives in TaskProcessViewModel.
 */
class TaskProcessScreen : ElberexScreen() {

    internal val viewModel: TaskProcessViewModel by viewModels()

    internal val analyticService: TasksAnalyticService by lazyInject()
    private val timeHandler: ElberexTimeHandler by lazyInject()

    /**
     * While false, onPause and canGoBack() commit the current input before leaving, and
     * canGoBack() returns false so back navigation is held. Nothing in this class sets it.
     */
    internal var canGoBack = true
    /**
     * Base analytics payload. The input request adds task_location_source with the "start" value,
     * and the submit click adds it with the "sending" value.
     */
    internal var analyticData = AnalyticData()

    /**
     * Custom empty-frame state used only for the week or month limit screen. The processTaskFlow
     * collector checks for it so later emissions leave that screen in place.
     */
    object LimitReachedEmptyState : EmptyFrameView.State.Custom()
    /**
     * Thrown from file validation when a picked file is larger than the free space measured when
     * the dialog opened. The file callback maps it to a FileNoSpaceAvailable field error, and the
     * input flow's catch shows the no-space dialog for it.
     */
    class NoInternalSpaceThrowable : Throwable()

    companion object {
        // 1024 * 1024 * 200 = 209,715,200 bytes, that is 200 MiB. Recording video is refused when
        // the device has less free space than this.
        const val TakeVideoRequiredSpace = 1024 * 1024 * 200L
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        // attachToRoot is false, so the returned view is not yet added to container.
        return layoutInflater.inflate(R_2.layout.screen_task_process, container, false)
    }

    override fun onCreate() {
        super.onCreate()
        val list = root.findViewById<RecyclerView>(R_2.id.list)
        val toolbar = root.findViewById<Toolbar>(R_2.id.toolbar)
        val submitButton = root.findViewById<View>(R_2.id.send_button)
        val emptyFrameView = root.findViewById<EmptyFrameView>(R_2.id.empty_view)

        // The header sits in its own single-view adapter so it scrolls as the first list row,
        // ahead of the fields.
        val descriptionAdapter = OneViewAdapter()
        val header = LayoutInflater.from(context).inflate(R_2.layout.item_task_header, list, false)
        descriptionAdapter.setView(header)
        // Each picker callback receives the field's FieldModel and decides from its type which
        // dialog to show. Comment collapse scrolls the list to the position the adapter passes.
        val fieldsAdapter = TaskFieldsAdapter(
            timeHandler = timeHandler,
            onFieldValueChanged = ::onTextChanged,
            onSelectFileClick = ::onFileClick,
            onDropDownClick = ::onDropDownClick,
            onScanClick = ::onScanClick,
            onDateClick = ::onDateClick,
            onCommentCollapseClick = { scrollTo(list, it) }
        )

        list.layoutManager = LinearLayoutManager(context)
        // Isolated view types keep the view-type ids of the two adapters from clashing. Positions
        // in the list are concatenated: header rows first, then fields.
        list.adapter = ConcatAdapter(
            ConcatAdapter.Config.Builder().setIsolateViewTypes(true).build(),
            descriptionAdapter,
            fieldsAdapter
        )
        // Both views stay hidden until the fields adapter reports its first change.
        submitButton.visibility = View.GONE
        emptyFrameView.visibility = View.GONE
        // At zero the empty frame replaces the list and the submit button; any other number shows
        // the list and the button again.
        fieldsAdapter.addOnChangeListener {
            if (it == 0) {
                emptyFrameView.visibility = View.VISIBLE
                submitButton.visibility = View.GONE
                list.visibility = View.GONE
            } else {
                emptyFrameView.visibility = View.GONE
                submitButton.visibility = View.VISIBLE
                list.visibility = View.VISIBLE
            }
        }


        toolbar.setNavigationOnClickListener {
            onBackClick()
        }
        // The menu supplies the favorite and share items. The favorite item's checked state is
        // kept by updateIsFavorite.
        toolbar.inflateMenu(R_2.menu.menu_share_favorite)
        toolbar.setOnMenuItemClickListener {
            if (it.itemId == R_2.id.favorite) {
                // The value passed is the inverse of the current checked state, that is, the state
                // the user asks for.
                onFavoriteClick(!it.isChecked)
            } else if (it.itemId == R_2.id.share) {
                onShareClick()
            }
            // Returning true marks every menu click as handled.
            true
        }

        // The button is disabled on send and enabled again by the next processTaskFlow or
        // updateFieldFow emission, so repeat taps do nothing while a send is pending.
        submitButton.setOnClickListener {
            commitInput {
                submitButton.isEnabled = false
                // The fields are read inside the commit callback, after focus has been cleared
                // from the edited field.
                val fields = fieldsAdapter.getFields()
                viewModel.onSendClick(
                    fields,
                    analyticData.with("task_location_source" to "task_location_source_sending")
                )
            }
        }

        // This support view is the empty frame's List-state view until a completion screen
        // replaces it.
        val supportView = LayoutInflater.from(context)
            .inflate(R_2.layout.screen_empty_support, emptyFrameView, false)
        val supportButton = supportView.findViewById<View>(R_2.id.support)
        // Stays hidden unless requestSupport emits.
        supportButton.visibility = View.GONE

        lifeCycleScope.launch {
            viewModel.requestSupport().collect {
                supportButton.visibility = View.VISIBLE
                supportButton.setOnClickListener {
                    commitInput {
                        navigate(BaseRouter.toSupportScreen())
                    }
                }
            }
        }
        emptyFrameView.setStateView(EmptyFrameView.State.List, supportView)

        // Every task flow is started only when the arguments are of type Arguments; otherwise only
        // request() and the analytics event below run.
        arguments.let {
            if (it is Arguments) {
                lifeCycleScope.launch {
                    // On an error, clearing the adapter leaves zero fields, so the change listener
                    // shows the empty frame, which is then switched to the Error state.
                    viewModel.getTaskFlow(module.id, it.taskId)
                        .catch {
                            toolbar.setNavigationOnClickListener { onBackClick() }
                            fieldsAdapter.clear()
                            emptyFrameView.setState(EmptyFrameView.State.Error)
                        }
                        .collect {
                            // Each task emission rebinds the header, updates the favorite icon and
                            // then asks the fields adapter to restore its state.
                            updateTaskDescriptionView(header, it.task)
                            updateIsFavorite(it.task.isFavorite, toolbar)
                            fieldsAdapter.restoreState()
                        }
                }
                lifeCycleScope.launch {
                    // Main state emission: drafts, fields, optional review and optional
                    // completion.
                    viewModel.processTaskFlow.collect {
                        submitButton.isEnabled = true
                        updateDraftsView(header, it.drafts)
                        fieldsAdapter.submitList(it.fields)
                        // With a review present, the status layout takes the place of the task
                        // header in the first row, and per-field review data is keyed by field id.
                        it.review?.let { review ->
                            descriptionAdapter.setView(R_2.layout.item_task_status) { view -> updateReviewView(view, review) }
                            fieldsAdapter.setReview(review.fieldsReview.associateBy { field -> field.id })
                        }
                        // a limit screen that is already shown is not replaced
                        val currentState = emptyFrameView.state
                        if (currentState !is LimitReachedEmptyState) {
                            // Day limits use the ordinary completion frame with the remaining
                            // time. Week and month limits use the separate limit frame, which then
                            // blocks further replacement.
                            when (val completion = it.completion) {
                                null -> Unit
                                is TaskModel.Completion.Limit -> {
                                    if (completion.type == TaskModel.Completion.Limit.Type.Day) {
                                        updateCompleteView(emptyFrameView, completion)
                                    } else {
                                        updateLimitReachedView(emptyFrameView, completion)
                                    }
                                }
                                else -> updateCompleteView(emptyFrameView, completion)
                            }
                        }
                    }
                }
                lifeCycleScope.launch {
                    // Completion and end events are handled by a separate collector object, which
                    // gets the button, both adapters, this screen and the empty frame.
                    viewModel.endFlow.collect(TaskDetailsCollector(submitButton, fieldsAdapter, descriptionAdapter, this@TaskProcessScreen, emptyFrameView))
                }
                lifeCycleScope.launch {
                    // The input flow is collected only for its side effects. A
                    // NoInternalSpaceThrowable from it opens the no-space dialog.
                    viewModel.getInputFlow(
                        analyticData.with("task_location_source" to "task_location_source_start")
                    )
                        .catch { error ->
                            if (error is NoInternalSpaceThrowable) {
                                showNoSpaceDialog()
                            }
                        }
                        .collect {}
                }
                lifeCycleScope.launch {
                    // A field update replaces the list and re-enables submit. If any field has an
                    // error, the list scrolls to the first such field.
                    viewModel.updateFieldFow.collect { fields ->
                        submitButton.isEnabled = true
                        fieldsAdapter.submitList(fields)
                        // With one header row and the first error on field index 3, the list
                        // scrolls to position 1 + 3 = 4.
                        val errorPosition = fields.indexOfFirst { field -> field.error != null }
                        if (errorPosition >= 0) {
                            scrollTo(list, descriptionAdapter.itemCount + errorPosition)
                        }
                    }
                }
                lifeCycleScope.launch {
                    viewModel.favoriteFlow.collect {
                        updateIsFavorite(it, toolbar)
                    }
                }
                lifeCycleScope.launch {
                    // Each emission opens the draft picker with the given drafts, selection and
                    // multiple-draft flag.
                    viewModel.getDraftListFlow(it.taskId).collect {
                        showSelectDraftDialog(it.items, it.selected, it.multipleDraftIsEnabled)
                    }
                }

                lifeCycleScope.launch {
                    // Every hasChangesFlow value is sent back together with the fields currently
                    // held by the adapter.
                    viewModel.hasChangesFlow.collect { commit ->
                        viewModel.onCommit(fieldsAdapter.getFields(), commit)
                    }
                }
                // An attempt id takes precedence over a draft id. With neither, the draft list is
                // requested, and its emission opens the draft picker.
                if (it.attemptId != null) {
                    viewModel.requestInput(TaskProcessViewModel.Answer.Attempt(it.attemptId))
                } else if (it.draftId != null) {
                    viewModel.requestInput(TaskProcessViewModel.Answer.Draft(it.draftId))
                } else {
                    viewModel.requestDraftList()
                }
            }
        }
        // Posted so that focus is cleared after the first layout pass rather than during onCreate.
        root.post {
            (context as? Activity)?.currentFocus?.clearFocus()
        }
        viewModel.request()
        analyticService.sendTaskDetailsOpenEvent()

        // The keyboard listener is registered when this object is created and removed in
        // onDestroy. The cast needs context to be an Activity.
        addLifecycleListener(object : Screen.LifecycleListener {
            val keyboardEvent: Unregistrar =
                KeyboardVisibilityEvent.registerEventListener(context as Activity) {
                    if (!it) {
                        // The empty action still hides the keyboard and clears EditText focus each
                        // time the keyboard closes.
                        commitInput {

                        }
                    }
                }

            override fun onDestroy() {
                super.onDestroy()
                keyboardEvent.unregister()
            }

        })
    }

    /**
     * Binds the draft strip inside the header. It hides the strip when there is no draft data or
     * the draft list is empty.
     */
    internal fun updateDraftsView(view: View, drafts: TaskDetailsUiModel.Drafts?) {
        val draftContainer = view.findViewById<View>(R_2.id.draft_container)
        if (drafts == null || drafts.items.isEmpty()) {
            draftContainer.visibility = View.GONE
        } else {
            draftContainer.visibility = View.VISIBLE
            val title = view.findViewById<TextView>(R_2.id.title)
            val select = view.findViewById<TextView>(R_2.id.select)

            val currentDraftDate = timeHandler.getDateWithInTimeAndSeparator(drafts.selected.createdAt)

            // The select link is hidden only when multiple drafts are off and there is at most one
            // draft. For example, 1 draft with the feature off hides it, while 2 drafts show it.
            if (!drafts.multipleDraftIsEnabled && drafts.items.size <= 1) {
                select.gone()
            } else {
                select.visible()
            }

            // The title shows the selected draft's creation date and time inside the task's data
            // string.
            title.text = String.format(
                context.getString(R_2.string.myteam_tasks_data),
                currentDraftDate
            )

            select.setOnClickListener {
                // Reopens the draft picker with the data of this binding once input has been
                // committed.
                commitInput {
                    showSelectDraftDialog(drafts.items, drafts.selected, drafts.multipleDraftIsEnabled)
                }
            }
        }
    }

    /**
     * Builds the draft picker with drafts sorted newest first, each titled by its creation date.
     */
    internal fun showSelectDraftDialog(drafts: List<TaskDetailsUiModel.Drafts.Draft>, selected: TaskDetailsUiModel.Drafts.Draft?, multipleDraftIsEnabled: Boolean) {
        SelectDraftDialog(
            items = drafts.sortedByDescending { it.createdAt }
                .map {
                    SelectDraftDialog.Item(
                        id = it.id,
                        title = String.format(
                            context.getString(R_2.string.myteam_tasks_data),
                            timeHandler.getDateWithInTimeAndSeparator(it.createdAt)
                        )
                    )
                },
            selectedId = selected?.id,
            isMultipleDraftsEnabled = multipleDraftIsEnabled,
            onClick = {
                when (it) {
                    is SelectDraftDialog.Select.Draft -> if (selected == null || selected.id != it.id) {
                        viewModel.requestInput(TaskProcessViewModel.Answer.Draft(it.id))
                        analyticService.sendActionClickOnContinueBtn()
                    }
                    is SelectDraftDialog.Select.New -> {
                        // A new answer passes true when multiple drafts are off, and the restart
                        // action is logged only when they are on.
                        viewModel.requestInput(TaskProcessViewModel.Answer.New(!multipleDraftIsEnabled))
                        if (multipleDraftIsEnabled) {
                            analyticService.sendActionClickOnRestartBtn()
                        }
                    }
                }
            },
            onBackClick = {
                onBackClick()
            },
        ).let { showDialog(it) }
    }

    /**
     * position is in concatenated coordinates, so field indexes must be offset by the header's
     * item count.
     */
    internal fun scrollTo(list: RecyclerView, position: Int) {
        list.smoothScrollToPosition(position)
    }

    /**
     * Fills the task header: maximum points if the task has points, the markdown description, and
     * the visibility of the info block.
     */
    internal fun updateTaskDescriptionView(view: View, task: TaskModel) {

        val description = view.findViewById<TextView>(R_2.id.description)
        val infoLayout = view.findViewById<View>(R_2.id.info_layout)
        val pointsLayout = view.findViewById<View>(R_2.id.points_layout)
        val pointsText = view.findViewById<StatusTextView>(R_2.id.points)

        task.points?.let {
            // The plural form is chosen by the maximum and the same number is printed, so a max of
            // 1 and a max of 5 can use different wording.
            pointsText.text = context.resources.getQuantityString(
                R_2.plurals.common_point_number_text,
                it.max,
                it.max
            )
            pointsLayout.visibility = View.VISIBLE
        } ?: run {
            pointsLayout.visibility = View.GONE
        }

        description.toMarkDown(markdownText = task.description)

        lifeCycleScope.launch {
            // The info layout copies the description's visibility, so both are hidden when the
            // description is null or empty.
            description.visibility = if (task.description.isNullOrEmpty()) View.GONE else View.VISIBLE
            infoLayout.visibility = description.visibility
            bindTaskDescription(description, task, infoLayout)
        }
    }

    /**
     * Fills the review status row: status label, reviewer and date, optional comment, and points.
     * Reviewer, comment and points are touched only when taskReview is present.
     */
    internal fun updateReviewView(view: View, review: TaskDetailsUiModel.Review) {
        val statusText = view.findViewById<StatusTextView>(R_2.id.status_text)
        val reviewerLabel = view.findViewById<TextView>(R_2.id.reviewer_label)
        val reviewerText = view.findViewById<TextView>(R_2.id.reviewer_text)
        val commentLayout = view.findViewById<View>(R_2.id.comment_layout)
        val commentText = view.findViewById<ExpandableTextView>(R_2.id.comment_text)
        val pointsText = view.findViewById<StatusTextView>(R_2.id.points)

        // Statuses without a case get blank text but are still passed to setStatus for styling.
        val status = when (review.status) {
            StatusMaterial.ON_CHECKING -> context.getString(R_2.string.common_under_check_text)
            StatusMaterial.SUCCESS -> context.getString(R_2.string.common_accepted_status_text)
            StatusMaterial.FAILURE -> context.getString(R_2.string.common_declined_status_text)
            StatusMaterial.IN_PROGRESS -> context.getString(R_2.string.common_needs_improvement_status_text)
            else -> ""
        }
        statusText.text = status
        statusText.setStatus(review.status)
        review.taskReview?.let {
            // An empty reviewer name falls back to a role label chosen by the reviewer type.
            val reviewer = it.user.name.ifEmpty {
                val type = when (it.user.type) {
                    TaskDetailsUiModel.Review.User.Type.TypeAdmin -> R_2.string.tasks_verifying_administrator_text
                    TaskDetailsUiModel.Review.User.Type.TypeManager -> R_2.string.tasks_verifying_manager_text
                    TaskDetailsUiModel.Review.User.Type.TypeIntegration -> R_2.string.tasks_verifying_integration_text
                    TaskDetailsUiModel.Review.User.Type.TypeDeleted -> R_2.string.common_comments_user_deleted_text
                }
                context.getString(type)
            }
            reviewerLabel.text = reviewer
            reviewerText.text = timeHandler.getDateWithTime(it.date)
            reviewerText.visibility = View.VISIBLE

            if (it.text.isNotEmpty()) {
                commentText.text = it.text
                val expandButton = view.findViewById<TextView>(R_2.id.expand_button)

                // The expand button is shown only when the comment view reports that its text can
                // expand.
                commentText.setOnExpandListener { _, expandable ->
                    expandButton.visibility = if (expandable) View.VISIBLE else View.GONE
                }
                commentLayout.visibility = View.VISIBLE
            } else {
                commentLayout.visibility = View.GONE
            }

            val points = review.points
            val isSuccess = review.status == StatusMaterial.SUCCESS

            // Points are hidden when absent or when an accepted review earned 0. An accepted
            // review earning 5 shows 5 in the success style. Any other status shows the maximum in
            // the assigned style.
            if (points == null) {
                pointsText.visibility = View.GONE
            } else {
                if (isSuccess && points.value == 0) {

                    pointsText.visibility = View.GONE
                } else {
                    if (isSuccess) {
                        pointsText.text = context.resources.getQuantityString(
                            R_2.plurals.common_point_number_text,
                            points.value,
                            points.value
                        )
                        pointsText.setStatus(StatusMaterial.SUCCESS)
                    } else {
                        pointsText.text = context.resources.getQuantityString(
                            R_2.plurals.common_point_number_text,
                            points.max,
                            points.max,
                        )
                        pointsText.setStatus(StatusMaterial.ASSIGNED)
                    }
                    pointsText.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Keeps the menu item's checked flag in step with the icon, because the click handler reads
     * that flag to decide the next value.
     */
    internal fun updateIsFavorite(value: Boolean, toolbar: Toolbar) {
        val menuItem = toolbar.menu.findItem(R_2.id.favorite)
        val drawable = if (value) {
            TintUtils.setDrawableTint(
                context,
                R_2.drawable.ic_bookmark_active,
                R_2.color.favoriteActive
            )
        } else {
            TintUtils.setDrawableTint(
                context,
                R_2.drawable.ic_bookmark,
                R_2.color.navBarElement
            )
        }
        menuItem.isChecked = value
        menuItem.icon = drawable
    }

    /**
     * Sends the new favorite value to the view model, logs it and shows the matching snackbar. The
     * menu icon itself changes only when favoriteFlow emits.
     */
    private fun onFavoriteClick(value: Boolean) {
        viewModel.onFavoriteClick(value)
        analyticService.sendTaskAddToFavoriteAction()
        if (value) FavoriteAddedSnackBar(root) else FavoriteRemovedSnackBar(root)
    }

    /**
     * The picked date is stored as a plain text input on the field.
     */
    private fun onDateClick(item: FieldModel) {
        showDialog(
            FieldDateDialog(
                onPick = {
                    onTextChanged(item, TaskDetailsUiModel.Field.Input.Text(it))
                }
            )
        )
    }

    /**
     * The scan open event is logged before the dialog; a successful scan is logged and stored as
     * text input.
     */
    private fun onScanClick(item: FieldModel) {
        analyticService.sendScanOpenClickEvent()
        showDialog(
            FieldScanDialog(
                onScan = {
                    analyticService.sendScanSuccessEvent()
                    onTextChanged(item, TaskDetailsUiModel.Field.Input.Text(it))
                },
                onError = {
                    showMessage(
                        CommonMessage.error(it) {
                            // A SecurityException gets the permissions message; any other error
                            // gets the generic error text.
                            when (it) {
                                is SecurityException -> {
                                    Message.Resource(R_2.string.common_permissions_required_text)
                                }
                                else -> {
                                    Message.Resource(R_2.string.common_there_error_text)
                                }
                            }
                        }
                    )
                }
            )
        )
    }

    override fun onPause() {
        // With the screen holding back navigation, pausing commits the current input with no
        // further action.
        if (!canGoBack) {
            commitInput {

            }
        }
        super.onPause()
    }

    internal fun onBackClick() {
        navigate(Navigation.Back())
    }

    private fun onBackToTaskClick() {
        navigate(TasksRouter.backToHome())
    }

    /**
     * Stores the new value with a null error, so any earlier error on the field is cleared.
     */
    private fun onTextChanged(it: FieldModel, value: TaskDetailsUiModel.Field.Input) {
        setFieldValue(it, value, null)
    }

    /**
     * Does nothing for fields that are not chooser types. Options already chosen are preselected.
     */
    private fun onDropDownClick(item: FieldModel, input: TaskDetailsUiModel.Field.Input.Chooser?) {
        val field = item.type as? FieldModel.Type.Chooser ?: return
        showDialog(
            FieldDropDownDialog(
                title = item.name,
                options = field.options.map { FieldDropDownDialog.Option(id = it.id, name = it.text) },
                selectedIds = input?.values?.map { it.optionId }
                    ?: emptyList(),
                multiple = field.multiple,
                onSelect = {
                    val values = it.map { TaskDetailsUiModel.Field.Input.Chooser.Option(it.id) }
                    setFieldValue(item, TaskDetailsUiModel.Field.Input.Chooser(values, input?.comment ?: ""))
                }
            )
        )
    }

    /**
     * Opens the file source dialog for a file field, or starts the only source right away when
     * just one is configured. The result is stored through setFieldValue.
     */
    private fun onFileClick(
        item: FieldModel,
        input: TaskDetailsUiModel.Field.Input.File?
    ) {
        root.hideKeyboard()

        val field = item.type as? FieldModel.Type.File ?: return

        // uploaded means the field already holds a file; remote means that file has a server copy,
        // which is required for the open option.
        val uploaded = input != null
        val remote = input?.remote != null
        val isImage = field.format == FieldModel.Type.File.Format.Image
        val forceTake = field.cameraOnly
        // Filled in by the photo requirement check, and read later when the taken file is stored.
        var location: TaskDetailsUiModel.Location? = null
        // Free space is read once, when the dialog opens; both the video check and validate
        // compare against this value.
        val availableSpace = context.availableSpaceOnDevice

        SelectFileDialog.Config.Builder()
            .title(item.name)
            .description(item.hint)
            .retake(uploaded)
            .checkRequirements { requirement, next ->
                // taking a photo needs a location fix, taking a video needs free space for recording
                if (requirement == SelectFileDialog.TypeTakePhoto && field.geolocation) {
                    // The location is requested before next() runs, so a photo taken afterwards
                    // can carry it.
                    lifeCycleScope.launch {
                        location = viewModel.requestLocation()
                        next()
                    }
                } else if (requirement == SelectFileDialog.TypeTakeVideo && availableSpace < TakeVideoRequiredSpace) {
                    // With less than 200 MiB free, next() is never called, so video capture does
                    // not start; the field gets a no-space error and the dialog is shown.
                    setFieldValue(item, null, TaskDetailsUiModel.Field.Error.FileNoSpaceAvailable())
                    showNoSpaceDialog()
                } else {
                    next()
                }
            }
            .validate {
                if (it.size > availableSpace) {
                    // This throwable arrives later as the picked file's error and becomes
                    // FileNoSpaceAvailable.
                    throw NoInternalSpaceThrowable()
                }
            }
            .also { config ->
                if (uploaded && remote) {
                    config.open()
                }
            }
            .also { config ->
                if (forceTake) {
                    config.camera()
                } else if (isImage) {
                    config.images()
                } else {
                    config.files()
                }
            }
            .also { config ->
                if (uploaded) {
                    config.remove()
                }
            }
            .build()
            .let { config ->
                SelectFileDialog(config) {
                    when (it) {
                        is SelectFileDialog.Take.Remove -> {
                            // Removing clears both the input and any error on the field.
                            setFieldValue(item, null, null)
                        }
                        is SelectFileDialog.Take.Open -> {
                            if (input != null) {
                                onOpenFileClick(input)
                            }
                        }
                        is SelectFileDialog.Take.File -> {
                            // Format and size errors become NotValidInput, and a
                            // NoInternalSpaceThrowable becomes FileNoSpaceAvailable. When the
                            // error is one of these, no file input is stored.
                            val error = when (it.error) {
                                is SelectFileDialog.Error.Format,
                                is SelectFileDialog.Error.Size -> TaskDetailsUiModel.Field.Error.NotValidInput()
                                is NoInternalSpaceThrowable -> TaskDetailsUiModel.Field.Error.FileNoSpaceAvailable()
                                else -> null
                            }
                            val file = if (error == null) TaskDetailsUiModel.Field.Input.File(
                                local = it.path,
                                remote = null,
                                name = it.name,
                                size = it.size,
                                geolocation = location?.let { location ->
                                    TaskDetailsUiModel.Field.Input.File.Geolocation(
                                        lat = location.lat,
                                        lng = location.lng,
                                        time = location.time,
                                    )
                                }
                            ) else null
                            setFieldValue(item, file, error)
                        }
                    }
                }.let {
                    // With a single configured source, such as a camera-only field, that source is
                    // started directly instead of showing the chooser.
                    if (config.types.size == 1) it.onClick(
                        context,
                        config.types.first().toInt()
                    ) else showDialog(it)
                }
            }
    }

    private fun showNoSpaceDialog() {
        showDialog(
            NoSpaceLeftDialog()
        )
    }

    /**
     * Routes a file by its extension to the PDF viewer, the image viewer, or generic URL
     * navigation. The remote URL is preferred over the local path.
     */
    private fun onOpenFileClick(input: TaskDetailsUiModel.Field.Input.File) {
        val url = input.remote?.url ?: input.local

        // For example, files/photo.jpg?v=2 gives "jpg?v=2" after the last dot, then "jpg" once the
        // query part is dropped.
        val ext = url.substringAfterLast(".").substringBefore("?").trim('/')
        if (LimitConstant.supportedExtensionDocumentPdf.contains(ext)) {
            navigate(BaseRouter.toPdfScreen("", url, false))
        } else if (LimitConstant.supportedExtensionImageJpgJpegPng.contains(ext)) {
            navigate(BaseRouter.toFullImageScreen(Image(url)))
        } else {
            navigate(Navigation.Url(url))
        }
    }

    /**
     * Builds the task's web link from the module id, the tasks tab and the task id, then opens the
     * share flow.
     */
    private fun onShareClick() {
        arguments.let {
            if (it is Arguments) {
                val url = TasksFormatter().formatWebUrl(
                    TasksFormatterArguments(
                        moduleId = module.id,
                        tab = WebUrlConsts.Tab.TASKS,
                        taskId = it.taskId,
                    )
                )

                analyticService.sendShareClick()
                navigate(BaseRouter.toShareLink(url))
            }
        }
    }

    /**
     * Both input and error default to null, so a call with only the field clears its value and its
     * error.
     */
    private fun setFieldValue(
        field: FieldModel,
        input: TaskDetailsUiModel.Field.Input? = null,
        error: TaskDetailsUiModel.Field.Error? = null
    ) {
        viewModel.onFieldChanged(field, input, error)
    }

    /**
     * Shows one of three completion variants in the empty frame's List state, replacing the
     * support view. All three use the same layout, and back returns to the tasks home.
     */
    internal fun updateCompleteView(emptyView: EmptyFrameView, completion: TaskModel.Completion) {
        val inflater = LayoutInflater.from(context)
        val empty = when (completion) {
            is TaskModel.Completion.Check -> {
                inflater.inflate(R_2.layout.frame_task_complete_check, emptyView, false).apply {
                    findViewById<View>(R_2.id.back).setOnClickListener {
                        onBackToTaskClick()
                    }

                    val retry = findViewById<View>(R_2.id.retry)
                    retry.setOnClickListener {
                        analyticService.sendRunTaskAgainEvent()
                        onRetryClick()
                    }

                    val description = findViewById<TextView>(R_2.id.description)
                    description.text = completion.text

                    if (completion.retry) {
                        retry.visibility = View.VISIBLE
                    } else {
                        retry.visibility = View.GONE
                    }
                }
            }
            is TaskModel.Completion.Limit -> {
                // A limit completion shows the time until the limit resets and always hides retry.
                inflater.inflate(R_2.layout.frame_task_complete_check, emptyView, false).apply {
                    findViewById<View>(R_2.id.back).setOnClickListener {
                        onBackToTaskClick()
                    }
                    val retry = findViewById<View>(R_2.id.retry)
                    retry.setOnClickListener {
                        onRetryClick()
                    }
                    val description = findViewById<TextView>(R_2.id.description)
                    description.text = getRemainingTime(completion.type)
                    retry.visibility = View.GONE
                }
            }
            is TaskModel.Completion.Success -> {
                inflater.inflate(R_2.layout.frame_task_complete_check, emptyView, false).apply {
                    findViewById<View>(R_2.id.back).setOnClickListener {
                        onBackToTaskClick()
                    }

                    val retry = findViewById<View>(R_2.id.retry)
                    retry.setOnClickListener {
                        onRetryClick()
                    }

                    // Only the success variant overrides the layout's title.
                    findViewById<TextView>(R_2.id.title).text =
                        context.getString(R_2.string.tasks_success_title)

                    val description = findViewById<TextView>(R_2.id.description)
                    description.text = completion.text

                    if (completion.retry) {
                        retry.visibility = View.VISIBLE
                    } else {
                        retry.visibility = View.GONE
                    }
                }
            }
        }
        emptyView.setStateView(EmptyFrameView.State.List, empty)
        emptyView.setState(EmptyFrameView.State.List)
    }

    /**
     * Shows the limit layout with a back button and a description chosen by the completion type.
     */
    internal fun updateLimitReachedView(emptyView: EmptyFrameView, completion: TaskModel.Completion) {
        val inflater = LayoutInflater.from(context)
        val empty = inflater.inflate(R_2.layout.frame_task_complete_limit, emptyView, false).apply {
            findViewById<View>(R_2.id.back).setOnClickListener {
                onBackToTaskClick()
            }
            val description = findViewById<TextView>(R_2.id.description)
            description.text = when (completion) {
                is TaskModel.Completion.Check -> completion.text
                is TaskModel.Completion.Limit -> getRemainingTime(completion.type)
                is TaskModel.Completion.Success -> completion.text
            }
        }
        // This registers the view under LimitReachedEmptyState and switches to it. The
        // collector above checks that state to keep the frame in place.
        emptyView.setStateView(LimitReachedEmptyState, empty)
        emptyView.setState(LimitReachedEmptyState)
    }

    /**
     * Retrying requests the draft list, which reopens the draft picker when it emits.
     */
    private fun onRetryClick() {

        viewModel.requestDraftList()
    }

    /**
     * Maps the limit period to a rounding unit, then puts the lowercased remaining time into the
     * come-back hint.
     */
    private fun getRemainingTime(type: TaskModel.Completion.Limit.Type): String {
        val round = when (type) {
            TaskModel.Completion.Limit.Type.Day -> ElberexTimeHandler.Round.Day
            TaskModel.Completion.Limit.Type.Week -> ElberexTimeHandler.Round.Week
            TaskModel.Completion.Limit.Type.Month -> ElberexTimeHandler.Round.Month
        }
        val time = timeHandler.getRoundRemainingTime(round).lowercase()
        return String.format(context.getString(R_2.string.tasks_come_back_at_hint_text), time)
    }

    private fun commitInput(onCommit: () -> Unit) {
        // The focused EditText is captured before the keyboard is hidden; the cast needs context
        // to be an Activity.
        val editText = (context as Activity).currentFocus as? EditText
        root.hideKeyboard()
        lifeCycleScope.launch {
            editText?.clearFocus()
            // Yielding lets other pending work on this scope run before the action.
            yield()
            onCommit()
        }
    }

    /**
     * While canGoBack is false, this commits the input with an Exit reason and returns false, so
     * this back press does not leave the screen.
     */
    override fun canGoBack(): Boolean {
        if (!canGoBack) {
            commitInput {
                viewModel.onCommitChanges(TaskProcessViewModel.Commit.Reason.Exit())
            }
        }

        return canGoBack
    }

    /**
     * Screen input: the task to open, plus an optional attempt or draft to load instead of asking
     * for a draft.
     */
    class Arguments(
        val taskId: Int,
        val attemptId: Int? = null,
        val draftId: Int? = null
    ) : ScreenArguments
}
