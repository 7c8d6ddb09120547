package com.elberex.certification.screens.questions.base

import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.data.answers.FileItem
import com.elberex.commonresources.data.api.Image
import com.elberex.core.formatters.TimeFormatter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.screens.types.base.presenter.Presenter

/**
 * Runs a question session on a CertificationAndroidView: sets the questions up from the
 * settings, moves between them, checks answers, keeps the check bar's buttons and status in step,
 * counts the time limit down and watches strict mode. Subclasses load the questions (setSettings)
 * and decide what finishing, interrupting and leaving do.
 */
abstract class CertificationPresenter<R, V, I, A>(
    private val timeController: TimeController,
    private val strictModeHandler: StrictModeHandler,
    protected val configurationManager: ConfigurationManager,
    protected val isTablet: Boolean,
    private val timeFormatter: TimeFormatter,
) : Presenter<R, V, I, A>(), TimeController.Listener, StrictModeHandler.Listener {

    protected var settings: CertificationSettings? = null
        private set

    protected var questions: List<Question<*>> = emptyList()
        private set

    protected var currentPosition: Int = 0
        private set

    /**
     * Seconds left of the time limit; stays at the limit (0 when there is none) until counted.
     */
    var time: Int = 0
        private set

    private var isFinished = false

    private val certificationView: CertificationAndroidView<*, *>?
        get() = view as? CertificationAndroidView<*, *>

    open fun isStrictMode(): Boolean = true

    private val isReview: Boolean
        get() = settings?.isShowAnswers == true

    private val visibility: CertificationSettings.AnswerVisibility
        get() = settings?.showCorrectAnswers ?: CertificationSettings.AnswerVisibility.Visible

    override fun viewCreated() {
        super.viewCreated()
        if (isStrictMode()) strictModeHandler.register(this)
    }

    override fun destroy() {
        timeController.stop()
        strictModeHandler.isActivated = false
        strictModeHandler.unregister()
        super.destroy()
    }

    fun setSettings(settings: CertificationSettings) {
        this.settings = settings
        questions = if (settings.isRandomQuestions) settings.questions.shuffled() else settings.questions
        isFinished = false
        val view = certificationView ?: return
        view.setShowAnswersSetting(settings.showCorrectAnswers)
        view.setShowRecommendationSetting(settings.showRecommendations)
        view.showAnswers(settings.isShowAnswers)
        view.setAnswersEnabled(!settings.isShowAnswers)
        view.setSwipeEnabled(settings.canSkipQuestions || settings.isShowAnswers)
        view.hideEmpty()
        view.setData(questions)
        view.showQuestion(0)
        time = settings.timeLimitSeconds
        if (settings.timeLimitSeconds > 0 && !settings.isShowAnswers) {
            timeController.start(settings.timeLimitSeconds.toLong(), this)
        }
        updateControls()
    }

    override fun onTime(seconds: Long) {
        time = seconds.toInt()
        certificationView?.setTitle(timeFormatter.formatTimerTest(seconds))
        certificationView?.setTitleRed(seconds in 0..LOW_TIME_SECONDS)
        if (seconds <= 0 && !isFinished) {
            certificationView?.requestFinish()
        }
    }

    /**
     * Leaving the app during a strict test ends it with the answers given so far.
     */
    override fun onStrictViolated() {
        if (!isFinished && isStrictMode()) certificationView?.requestFinish()
    }

    /**
     * Leaving is free in a review or before any answer; otherwise it is confirmed first.
     */
    fun canGoBack(): Boolean {
        if (isFinished || isReview || questions.none { it.isAnswered }) return true
        certificationView?.showExitDialog()
        return false
    }

    open fun onBackClick() {
        if (isFinished || isReview || questions.none { it.isAnswered }) {
            back()
        } else {
            certificationView?.showExitDialog()
        }
    }

    open fun onReloadAnswersClick() {
    }

    /**
     * No answers to show: the empty state with the reload button.
     */
    open fun onEmptyAnswers() {
        certificationView?.showEmpty()
        certificationView?.showLoadAnswersError()
    }

    open fun onImageCloseClick() {
        certificationView?.hideImage()
    }

    private var shownImage: Image? = null

    open fun onReloadImage() {
        shownImage?.let { certificationView?.showImage(it) }
    }

    open fun onImageClick(image: Image, loaded: Boolean) {
        shownImage = image
        certificationView?.showImage(image)
    }

    open fun onFileClick(item: FileItem) {
        onImageClick(Image(item.path), true)
    }

    open fun onFilePickStart() {
        strictModeHandler.isPaused = true
    }

    open fun onFilePickEnd() {
        strictModeHandler.isPaused = false
    }

    open fun onQuestionIndexClick() {
        certificationView?.showQuestionChooseDialog(visibility, settings?.canSkipQuestions != false || isReview)
    }

    open fun onQuestionAnswered(item: Question<*>, position: Int, hasSelection: Boolean, allAnswered: Boolean) {
        if (position == currentPosition) updateControls()
    }

    open fun onPageChanged(question: Question<*>, position: Int) {
        currentPosition = position
        certificationView?.setProgress(questions.count { it.isAnswered })
        updateControls()
    }

    /**
     * Files are sent with the answers by the subclass; here nothing is pending.
     */
    open fun uploadFiles(items: List<Question<*>>, success: () -> Unit) {
        success()
    }

    open fun onFinishClick(items: List<Question<*>>) {
        stopSession()
    }

    open fun onInterrupt(items: List<Question<*>>) {
        stopSession()
    }

    /**
     * Checking locks the question's answers and, unless answers are hidden, shows them checked;
     * a free answer, judged by a person, is only locked.
     */
    open fun onCheckClick(question: Question<*>, position: Int) {
        question.isChecked = true
        question.isShowAnswers = question.items.none { it is CommentAnswer && it.isExpanded }
        certificationView?.refreshItem(position)
        updateControls()
    }

    open fun onRightClick(position: Int) {
        if (position <= questions.lastIndex) certificationView?.showNextQuestion()
    }

    open fun onLeftClick() {
        certificationView?.showPreviousQuestion()
    }

    private fun stopSession() {
        isFinished = true
        timeController.stop()
        strictModeHandler.isActivated = false
    }

    private fun updateControls() {
        val view = certificationView ?: return
        val question = questions.getOrNull(currentPosition) ?: return
        val isLast = currentPosition == questions.lastIndex
        val canSkip = settings?.canSkipQuestions != false || isReview
        view.showCheckLayout()
        if (currentPosition > 0 && canSkip) view.showBackButton() else view.hideBackButton()
        if (isReview || question.isShowAnswers || question.isChecked) {
            when {
                !question.isAnswered -> view.showNotAnsweredStatus()
                // A free answer is judged by a person, not here: it shows as given.
                visibility == CertificationSettings.AnswerVisibility.Hidden ||
                    question.items.any { it is CommentAnswer && it.isExpanded } -> view.showAnswerGiven()
                question.isCorrect -> view.showAnswerCorrect()
                else -> view.showAnswerWrong()
            }
            if (isLast) view.hideContinueButton() else {
                view.showContinueButton()
                view.setNextButtonActive()
            }
        } else {
            view.hideAnswerStatus()
            view.showCheckButton()
            if (question.isAnswered) view.setNextButtonActive() else view.setNextButtonInactive()
        }
        when {
            isReview -> if (isLast) view.showFinishButton() else view.hideFinishButton()
            questions.all { it.isAnswered } -> view.showFinishButton()
            isLast || canSkip -> view.showDisabledFinishButton()
            else -> view.hideFinishButton()
        }
    }

    private companion object {
        const val LOW_TIME_SECONDS = 60L
    }
}
