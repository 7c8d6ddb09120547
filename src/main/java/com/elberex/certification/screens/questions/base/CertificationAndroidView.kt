/*
 * Shows a certification test as swipeable question pages, passes user actions on to the presenter,
 * and lets the presenter decide what the screen shows. bindView wires the QuestionAdapter, the
 * CertificationView pager, the toolbar and the click listeners to this object, and registers a
 * keyboard listener that destroy later unregisters. Page changes, answer selections and item taps
 * come back through the listener interfaces and reach the presenter together with the question and
 * position read from the adapter. The presenter switches the bottom check layout's buttons, texts
 * and status styles through the open show/hide methods, which subclasses can override.
 */
package com.elberex.certification.screens.questions.base

import android.app.Dialog
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.elberex.certification.R_2
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.AnswerDetails
import com.elberex.certification.data.answers.FileItem
import com.elberex.certification.data.answers.FilePickItem
import com.elberex.certification.data.answers.ImagePreview
import com.elberex.certification.data.answers.Item
import com.elberex.certification.dialogs.AnswerDetailsDialog
import com.elberex.certification.widgets.CertificationView
import com.elberex.certification.widgets.CheckLayout
import com.elberex.certification.widgets.OnPageChangeListener
import com.elberex.certification.widgets.StatusView
import com.elberex.certification.widgets.ToolbarView
import com.elberex.certification.widgets.answers.SelectionListener
import com.elberex.certification.widgets.pager.QuestionAdapter
import com.elberex.certification.widgets.pager.QuestionListener
import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.data.api.Image
import com.elberex.core.bind
import com.elberex.core.dp
import com.elberex.core.string
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.services.Notifier
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.view.image.ImageHelper
import com.elberex.core.view.image.ImageOptions
import com.elberex.core.view.image.LoadingListener
import com.elberex.screens.android.screen.base.AndroidView
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.LinearProgressIndicator
import javax.inject.Inject
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

/**
 * V is the concrete view type and P a presenter parameterised by that same V, so a subclass names
 * itself as V. The listener interfaces let the adapter, pager, toolbar and keyboard library call
 * back into this object.
 */
open class CertificationAndroidView<V : CertificationAndroidView<V, P>, P : CertificationPresenter<*, V, *, *>> @Inject constructor(private val imageHelper: ImageHelper) : AndroidView<P>(), View.OnClickListener, QuestionListener, OnPageChangeListener, SelectionListener<Item>, KeyboardVisibilityEventListener  {

    /**
     * The sheet opened by the latest showQuestionChooseDialog call. Each call builds a new sheet
     * and overwrites this reference; hided dismisses whichever one is held.
     */
    private var questionChooseDialog: BottomSheetDialog? = null

    /**
     * The single dialog opened through showDialog. Showing another dismisses this one first, so
     * this path keeps at most one open.
     */
    private var cancelableDialog: Dialog? = null

    /**
     * Returned when bindView registers the keyboard listener and released in destroy. It stays
     * null if bindView never ran, hence the null-checked call there.
     */
    private var keyboardListener: Unregistrar? = null

    private var checkLayoutHiddenByKeyboard = false

    /**
     * Requests the original image size for the full-screen image in showImage.
     */
    private val imageOptions = ImageOptions(Image.Size.ORIGIN)

    /**
     * Read once when the view is built. It must stay declared above adapter, which reads it during
     * construction; otherwise the adapter would get the JVM default false.
     */
    private val isTablet: Boolean = BaseApp.injectNamed(Boolean::class.java, IsTablet::class.java)

    private val toolbarView: ToolbarView by bind(R_2.id.toolbar)

    private val certificationView: CertificationView by bind(R_2.id.certification)

    private val imageView: ViewGroup by bind(R_2.id.image_layout)

    private val resizableImage: PhotoView by bind(R_2.id.image_view)

    private val imageProgress: ProgressBar by bind(R_2.id.image_progress)

    private val imageReload: View by bind(R_2.id.image_reload)

    private val answersErrorLayout: ViewGroup by bind(R_2.id.empty_answers_layout)

    private val reloadAnswersButton: ElberexButtonView by bind(R_2.id.reload_test_answers)

    private val empty: ViewGroup by bind(R_2.id.empty)

    private val content: ViewGroup by bind(R_2.id.content)

    /**
     * Looked up from the application assembly on first use, which is the first ImagePreview tap in
     * onSelect.
     */
    protected val hapticsService: HapticsService by lazy {
        BaseApp.getApplication().getAssembly().getInstance(HapticsService::class.java)
    }

    private val progressBar: LinearProgressIndicator by bind(R_2.id.progress_status)

    private val adapter = QuestionAdapter(isTablet)

    protected val checkLayout: CheckLayout by bind(R_2.id.check_layout)

    override fun getTitle(): String? {
        return null
    }

    /**
     * Subclasses return false to keep the progress bar hidden when setData runs.
     */
    protected open fun isProgressStatusVisible(): Boolean {
        return true
    }

    override fun destroy() {
        super.destroy()
        keyboardListener?.unregister()
    }

    /**
     * Closes the question sheet so it does not stay over a screen that is no longer shown.
     */
    override fun hided() {
        super.hided()
        questionChooseDialog?.dismiss()
    }

    override fun getLayoutId(): Int = R_2.layout.screen_certification

    /**
     * Both the check layout and the progress bar start hidden; later presenter calls and setData
     * show them. The keyboard listener is registered against the activity, and its handle is kept
     * for destroy.
     */
    override fun bindView(view: View) {
        certificationView.setAdapter(adapter)
        adapter.setQuestionListener(this)
        certificationView.setPageChangeListener(this)
        adapter.setAnswersListener(this)
        toolbarView.setOnBackClickListener(this)
        view.findViewById<View>(R_2.id.image_close).setOnClickListener(this)
        imageReload.setOnClickListener(this)
        // A max of 100 matches the percentage that onProgressUpdate in showImage computes.
        imageProgress.max = 100
        reloadAnswersButton.setOnClickListener {
            presenter.onReloadAnswersClick()
        }
        toolbarView.setOnQuestionIndexListener(this)
        hideCheckLayout()
        hideProgress()
        toolbarView.setIconDrawable(R_2.drawable.ic_close)
        keyboardListener = KeyboardVisibilityEvent.registerEventListener(activity, this)
    }

    override fun setTitle(title: String?) {
        toolbarView.setTitle(title ?: "")
    }

    /**
     * The keyboard is hidden before any click is handled. Only the four listed ids reach the
     * presenter; a click from any other view does nothing else.
     */
    override fun onClick(v: View) {
        hideKeyboard()
        when (v.id) {
            R_2.id.back -> {
                presenter.onBackClick()
            }
            R_2.id.image_close -> {
                presenter.onImageCloseClick()
            }
            R_2.id.image_reload -> {
                presenter.onReloadImage()
            }
            R_2.id.question_index -> {
                presenter.onQuestionIndexClick()
            }
        }
    }

    /**
     * Fills the pager, then sets the progress bar's max to the number of questions. It then calls
     * onPageChanged(0) so the presenter hears about the first question, and shows the toolbar
     * index 1 of n.
     */
    fun setData(questionList: List<Question<*>>) {
        certificationView.setData(questionList)
        if (isProgressStatusVisible()) {
            showProgress()
            setProgressSize(questionList.size)
        } else {
            hideProgress()
        }
        onPageChanged(0)
        setQuestionIndex(1, questionList.size)
    }

    open fun setQuestionIndex(current: Int, max: Int) {
        toolbarView.showQuestionIndex()
        // current is 1-based: onPageChanged passes position + 1, so page 0 of 10 reads as 1 of 10.
        toolbarView.setQuestionIndex(content.resources.getString(R_2.string.common_d_from_d_text, current, max))
    }

    open fun hideQuestionIndex() {
        toolbarView.hideQuestionIndex()
    }

    open fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    open fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    /**
     * The max is the question count, so setProgress values use the same unit; for example, 3 with
     * 10 questions fills 30% of the bar.
     */
    open fun setProgressSize(size: Int) {
        progressBar.setMax(size)
    }

    /**
     * empty and content are shown in turn: each of these two methods makes one visible and the
     * other gone.
     */
    fun showEmpty() {
        empty.visibility = View.VISIBLE
        content.visibility = View.GONE
    }

    fun hideEmpty() {
        empty.visibility = View.GONE
        content.visibility = View.VISIBLE
    }

    fun showNextQuestion() {
        certificationView.nextPage()
    }

    fun showPreviousQuestion() {
        certificationView.prevPage()
    }

    /**
     * Shows the overlay before loading starts, and the loading callbacks switch between the
     * spinner and the reload view. onProgressUpdate turns the loaded amount into a percentage: 512
     * of 2048 gives 0.25 × 100 = 25. A total of 0 gives NaN or infinity, which toInt turns into 0
     * or Int.MAX_VALUE.
     */
    fun showImage(image: Image) {
        imageView.visibility = View.VISIBLE
        imageHelper.displayImage(resizableImage, image, imageOptions, object : LoadingListener {

            override fun onProgressUpdate(current: Int, total: Int) {
                imageProgress.visibility = View.VISIBLE
                imageProgress.progress = (current.toFloat() / total * 100).toInt()
            }

            override fun onComplete() {
                imageReload.visibility = View.GONE
                imageProgress.visibility = View.GONE
            }

            // The reload view takes the spinner's place, and tapping it reaches
            // presenter.onReloadImage through onClick.
            override fun onError() {
                imageReload.visibility = View.VISIBLE
                imageProgress.visibility = View.GONE
            }

            override fun onStart() {
                imageReload.visibility = View.GONE
                imageProgress.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Cancels the image request on the PhotoView before the overlay is hidden.
     */
    fun hideImage() {
        imageHelper.cancel(resizableImage)
        imageView.visibility = View.GONE
    }

    /**
     * onPageChanged is called here directly after the jump, so the presenter and the toolbar index
     * follow the new page.
     */
    fun showQuestion(position: Int) {
        certificationView.setPage(position, false)
        onPageChanged(position)
    }

    /**
     * ProgressBar.setProgress(int, boolean) exists only from API 24 (N), so the animated update is
     * used there and a plain assignment below it.
     */
    fun setProgress(progress: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(progress, true)
        } else {
            progressBar.progress = progress
        }
    }

    protected open fun isSwipeEnabled(): Boolean {
        return certificationView.isScrollEnabled
    }

    open fun setSwipeEnabled(value: Boolean) {
        certificationView.isScrollEnabled = value
    }

    fun currentPosition() : Int {
        return certificationView.position
    }

    protected fun setToolbarIconResource(i: Int) {
        toolbarView.setIconDrawable(i)
    }

    fun showAnswers(show: Boolean) {
        adapter.showAnswers(show)
    }

    fun setShowAnswersSetting(showAnswersSetting: CertificationSettings.AnswerVisibility) {
        adapter.setShowAnswersSetting(showAnswersSetting)
    }

    fun setShowRecommendationSetting(showRecommendationSetting: Boolean) {
        adapter.setShowRecommendationSetting(showRecommendationSetting)
    }

    fun setAnswersEnabled(enable: Boolean) {
        adapter.setAnswersEnabled(enable)
    }

    /**
     * allAnswered is worked out over all adapter items when each selection is made. An empty item
     * list gives true, because Kotlin's all is true for an empty collection.
     */
    override fun onSelect(item: Question<*>, position: Int, hasSelection: Boolean) {
        val allAnswered = adapter.getItems().all { it.isAnswered() }
        presenter.onQuestionAnswered(item, position, hasSelection, allAnswered)
    }

    /**
     * The early return keeps getItems()[position] from throwing while no questions are loaded. The
     * toolbar shows a 1-based index, so position 2 of 5 items reads 3 of 5.
     */
    override fun onPageChanged(position: Int) {
        if (adapter.getItemCount() == 0) return

        hideKeyboard()
        presenter.onPageChanged(adapter.getItems()[position], position)
        setQuestionIndex(position + 1, adapter.getItemCount())
    }

    /**
     * Each item type goes to its own presenter call; types not listed are ignored. An ImagePreview
     * with a null image still triggers the haptic but calls no presenter method.
     */
    override fun onSelect(item: Item, position: Int, selected: Boolean) {
        when (item) {
            is ImagePreview -> {
                hapticsService.trigger(root)
                item.image?.let {
                    presenter.onImageClick(it, selected)
                }
            }
            is FileItem -> {
                presenter.onFileClick(item)
            }
            is FilePickItem -> {
                if (item.begin) {
                    presenter.onFilePickStart()
                } else {
                    presenter.onFilePickEnd()
                }
            }
            is AnswerDetails -> {
                showAnswerDetailsDialog(item.text, item.image)
            }
        }
    }

    private fun showAnswerDetailsDialog(title: String, image: ImageModel) {
        showDialog(AnswerDetailsDialog(title, image))
    }

    fun setTitleRed(titleRed: Boolean) {
        toolbarView.setActivated(titleRed)
    }

    /**
     * Finishing happens only inside the upload's success callback, and the items are read again
     * from the adapter at that time.
     */
    fun requestFinish() {
        hideKeyboard()
        presenter.uploadFiles(adapter.getItems(), success = {
            presenter.onFinishClick(adapter.getItems())
        })
    }

    /**
     * Only the positive button interrupts the test, passing the current answers; cancel just
     * closes the alert.
     */
    fun showExitDialog() {
        val builder: AlertDialog.Builder = MaterialAlertDialogBuilder(context)
        builder.setMessage(R_2.string.common_alert_message_cancel_final_test)
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            presenter.onInterrupt(adapter.getItems())
        }
        builder.setNegativeButton(android.R.string.cancel, null)
        builder.show()
    }


    companion object {
        const val STATUS_NOT_STARTED = 0
        const val STATUS_IN_PROGRESS = -3
        const val STATUS_STARTED = -4
        const val STATUS_CORRECT = -1
        const val STATUS_NOT_CORRECT = -2
    }

    override fun onVisibilityChanged(isOpen: Boolean) {
        // The check bar is hidden while the soft keyboard is open and shown again when it closes.
        // Only a bar that was visible when the keyboard opened is shown again.
        if (isOpen) {
            if (checkLayout.visibility == View.VISIBLE) {
                checkLayoutHiddenByKeyboard = true
                hideCheckLayout()
            }
        } else if (checkLayoutHiddenByKeyboard) {
            checkLayoutHiddenByKeyboard = false
            showCheckLayout()
        }
    }

    /**
     * The reload button inside this layout was bound in bindView to
     * presenter.onReloadAnswersClick.
     */
    open fun showLoadAnswersError() {
        answersErrorLayout.visibility = View.VISIBLE
    }

    /**
     * Builds a new bottom sheet on each call. items is read from the QuestionAdapter field before
     * the local val adapter below hides that name, so from there on adapter means the
     * QuestionChooseAdapter.
     */
    open fun showQuestionChooseDialog(isShowAnswers: CertificationSettings.AnswerVisibility, canSkipQuestions: Boolean) {
        questionChooseDialog = BottomSheetDialog(context, R_2.style.BottomSheetDialogRound)

        val items = adapter.getItems()

        // A tap jumps to the chosen question and closes the sheet only when canSkipQuestions is
        // true; otherwise it does nothing.
        val function: (Question<*>, Int) -> Unit = { _, it ->
            if (canSkipQuestions) {
                showQuestion(it)
                questionChooseDialog?.dismiss()
            }
        }

        val adapter = QuestionChooseAdapter(presenter, isShowAnswers, canSkipQuestions, function)

        // The view is inflated with root as its parent for layout parameters but is not attached
        // to it (false); setContentView gives it to the sheet instead.
        val view = LayoutInflater.from(root.context).inflate(R_2.layout.dialog_choose_question, root as ViewGroup, false)
        questionChooseDialog?.setContentView(view)
        view.findViewById<View>(R_2.id.close_btn).setOnClickListener {
            questionChooseDialog?.dismiss()
        }
        val questionList = view.findViewById<RecyclerView>(R_2.id.question_list)
        questionList.adapter = adapter
        adapter.data = items
        // Sets the collapsed sheet height to 320dp, converted for the screen density.
        questionChooseDialog?.behavior?.peekHeight = context.dp(320)
        questionChooseDialog?.show()
    }

    open fun showCheckLayout() {
        checkLayout.visibility = View.VISIBLE
    }

    open fun hideCheckLayout() {
        checkLayout.visibility = View.GONE
    }

    /**
     * The same next button is used both here and in showContinueButton, and each call replaces its
     * text and click listener. Here it triggers the answer check.
     */
    open fun showCheckButton() {
        checkLayout.nextButton.show()
        checkLayout.nextButton.text(context.string(R_2.string.common_interrups_check_button))
        checkLayout.nextButton.onClick(checkClickListener)
    }

    open fun showContinueButton() {
        checkLayout.nextButton.show()
        checkLayout.nextButton.text(context.string(R_2.string.common_next_button_text))
        checkLayout.nextButton.onClick(continueClickListener)
    }

    open fun hideContinueButton() {
        checkLayout.nextButton.hide()
    }

    open fun setNextButtonActive() {
        checkLayout.nextButton.active()
    }

    open fun setNextButtonInactive() {
        checkLayout.nextButton.inactive()
    }

    /**
     * Unlike showDisabledFinishButton, this one also sets the click listener and makes the button
     * active.
     */
    open fun showFinishButton() {
        checkLayout.finishButton.text(context.string(R_2.string.common_finish_button))
        checkLayout.finishButton.onClick(finishClickListener)
        checkLayout.finishButton.active()
        checkLayout.finishButton.show()
    }

    /**
     * The button is shown inactive, and no click listener is set here.
     */
    open fun showDisabledFinishButton() {
        checkLayout.finishButton.text(context.string(R_2.string.common_finish_button))
        checkLayout.finishButton.inactive()
        checkLayout.finishButton.show()
    }

    open fun hideFinishButton() {
        checkLayout.finishButton.hide()
    }

    open fun showBackButton() {
        checkLayout.prevButton.text(context.string(R_2.string.common_back_button_text))
        checkLayout.prevButton.onClick(backClickListener)
        checkLayout.prevButton.active()
        checkLayout.prevButton.show()
    }

    open fun hideBackButton() {
        checkLayout.prevButton.hide()
    }

    open fun setScores(score: Int?) {
        checkLayout.scores = score
    }

    /**
     * The next button gets the outline style while the finish button is shown and the filled white
     * style otherwise; the same rule applies in showAnswerWrong.
     */
    open fun showAnswerCorrect() {
        checkLayout.finishButton.style(R_2.style.ButtonWhite)
        checkLayout.prevButton.style(R_2.style.ButtonWhiteOutline)
        checkLayout.nextButton.style(if (checkLayout.finishButton.isShown()) R_2.style.ButtonWhiteOutline else R_2.style.ButtonWhite)
        checkLayout.setStatus(CheckLayout.Status.Correct)
    }

    open fun showAnswerWrong() {
        checkLayout.finishButton.style(R_2.style.ButtonWhite)
        checkLayout.prevButton.style(R_2.style.ButtonWhiteOutline)
        checkLayout.nextButton.style(if (checkLayout.finishButton.isShown()) R_2.style.ButtonWhiteOutline else R_2.style.ButtonWhite)
        checkLayout.setStatus(CheckLayout.Status.Wrong)
    }

    open fun showAnswerGiven() {
        checkLayout.finishButton.style(R_2.style.Button)
        checkLayout.prevButton.style(R_2.style.ButtonOutline)
        checkLayout.nextButton.style(R_2.style.Button)
        checkLayout.setStatus(CheckLayout.Status.Answered)
    }

    open fun hideAnswerStatus() {
        checkLayout.finishButton.style(R_2.style.Button)
        checkLayout.prevButton.style(R_2.style.ButtonOutline)
        checkLayout.nextButton.style(R_2.style.Button)
        checkLayout.setStatus(CheckLayout.Status.None)
    }

    /**
     * Unlike hideAnswerStatus, this leaves the finish button's style as it was.
     */
    open fun showNotAnsweredStatus() {
        checkLayout.prevButton.style(R_2.style.ButtonOutline)
        checkLayout.nextButton.style(R_2.style.Button)
        checkLayout.setStatus(CheckLayout.Status.NotAnswered)
    }

    /**
     * Redraws only the page at this position in the pager's adapter.
     */
    fun refreshItem(position: Int) {
        adapter.notifyItemChanged(position)
    }

    /**
     * The question is read from the adapter at the pager's current position, so the check applies
     * to the visible page.
     */
    private val checkClickListener = View.OnClickListener {
        val currentPosition = currentPosition()
        presenter.onCheckClick(adapter.getItems()[currentPosition], currentPosition)
    }

    /**
     * Passes the index of the next page, for example 4 from position 3. No bounds check is made
     * here.
     */
    private val continueClickListener = View.OnClickListener {
        presenter.onRightClick(currentPosition() + 1)
    }

    private val finishClickListener = View.OnClickListener {
        requestFinish()
    }

    private val backClickListener = View.OnClickListener {
        presenter.onLeftClick()
    }


    /**
     * The reference is cleared as well, so a later showDialog has nothing left to dismiss.
     */
    fun hideDialog() {
        cancelableDialog?.dismiss()
        this.cancelableDialog = null
    }

    /**
     * Any dialog already held is dismissed first; the new one is created with this view's context,
     * shown, then held for hideDialog or the next showDialog call.
     */
    fun showDialog(dialog: com.elberex.common_utils.notification.Dialog) {
        cancelableDialog?.dismiss()
        val created = dialog.create(context)
        created.show()
        this.cancelableDialog = created
    }

    fun showNetworkError() {
        // Shown as a long notification attached to the root view.
        Notifier.notify(root, R_2.string.common_no_network, Notifier.Length.LONG)
    }

    /** A test that could not be loaded: the empty state with its reload, and the no-network note. */
    fun showNoNetworkError() {
        showEmpty()
        showLoadAnswersError()
        showNetworkError()
    }

    /** One attempt of a test in the answers grid: its title (the attempt's number) and whether it was passed. */
    class GridAttemptItem(val title: String, val isSuccess: Boolean)

    /**
     * Created by the first showGridAttempt call and kept afterwards, so later attempts are added
     * to this same row.
     */
    private var gridAttempts: LinearLayout? = null

    /** Adds the attempt to the row of attempts above the questions, in the order of the calls. */
    fun showGridAttempt(item: GridAttemptItem) {
        val row = gridAttempts ?: LinearLayout(context).also {
            it.orientation = LinearLayout.HORIZONTAL
            // Inserted at index 0 so the row sits above the other children of content.
            content.addView(it, 0, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            gridAttempts = it
        }
        row.addView(StatusView(context).apply { setStatus(item.isSuccess, item.title) })
    }
}
