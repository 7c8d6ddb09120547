/*
 * Runs one attempt of a test material. When the view is created, it loads the material and its
 * questions and hands them to the base certification presenter with the material's time limit and
 * answer visibility. Finishing or interrupting ends the attempt once, in a main-thread coroutine
 * through the interactor; finishing then opens the result dialog, and interrupting goes back. The
 * dialog's buttons restart the test, open the answers grid or leave.
 */
package com.elberex.learningprograms.screens.test.process

import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.Question
import com.elberex.certification.screens.questions.base.CertificationPresenter
import com.elberex.certification.screens.questions.base.StrictModeHandler
import com.elberex.certification.screens.questions.base.TimeController
import com.elberex.core.app.BaseApp
import com.elberex.core.data.common.CustomTestSettings
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.formatters.TimeFormatter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.Source
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterialStatistic
import com.elberex.learningprograms.services.LearningProgramStringProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.text.DateFormat
import java.util.Date
import javax.inject.Inject

/**
 * A test material taken: its questions (sections, pools and order by the material's settings),
 * then the attempt's result is kept and sent, and the result dialog offers another attempt while
 * attempts remain (none while on checking), the answers when the settings allow, or the way back.
 */
class ProgramMaterialTestPresenter @Inject constructor(
    timeController: TimeController,
    handler: StrictModeHandler,
    manager: ConfigurationManager
) : CertificationPresenter<LearningProgramsRouter, ProgramMaterialTestView, ProgramMaterialTestInteractor, ProgramMaterialTestArguments>(
    timeController, handler, manager,
    BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.javaObjectType, IsTablet::class.java),
    BaseApp.getApplication().assembly.getInstance(TimeFormatter::class.java)
), CoroutineScope {

    /**
     * The Main dispatcher lets endSession's callbacks touch the view on the UI thread;
     * SupervisorJob keeps one failed launch from cancelling the scope for later attempts.
     */
    override val coroutineContext = Dispatchers.Main + SupervisorJob()

    private val stringProvider =
        BaseApp.getApplication().assembly.getInstance(LearningProgramStringProvider::class.java)

    private var material: LearningProgramMaterial? = null
    private var attempt = 0
    /**
     * Stops finish and interrupt from both ending the same attempt; startTest resets it for each
     * new attempt.
     */
    private var isSessionEnded = false

    override fun viewCreated() {
        super.viewCreated()
        startTest()
    }

    private fun startTest() {
        // A missing material or an empty question list shows the empty state and starts no
        // attempt.
        val material = interactor.getMaterial(arguments.id)
        if (material == null) {
            onEmptyAnswers()
            return
        }
        this.material = material
        val questions = interactor.getQuestions(material)
        if (questions.isEmpty()) {
            onEmptyAnswers()
            return
        }
        // The attempt number follows the device's count: two attempts recorded make this the
        // third.
        attempt = interactor.getCurrentAttempt(material.id) + 1
        isSessionEnded = false
        view.setTitle(material.name)
        setSettings(
            CertificationSettings(
                questions,
                timeLimitSeconds = material.duration.toInt(),
                showCorrectAnswers = when (material.showAnswers()) {
                    CustomTestSettings.SETTING_SHOW_ANSWERS_NONE -> CertificationSettings.AnswerVisibility.Hidden
                    CustomTestSettings.SETTING_SHOW_ANSWERS_ONLY_FAILS -> CertificationSettings.AnswerVisibility.OnlyFailed
                    else -> CertificationSettings.AnswerVisibility.Visible
                }
            )
        )
    }

    override fun onFinishClick(items: List<Question<*>>) {
        super.onFinishClick(items)
        endSession(items) { showResult(it) }
    }

    /** Leaving a started test ends the attempt with the answers given so far. */
    override fun onInterrupt(items: List<Question<*>>) {
        super.onInterrupt(items)
        endSession(items) { router.back() }
    }

    private fun endSession(items: List<Question<*>>, then: (LearningProgramMaterialStatistic) -> Unit) {
        val material = material ?: return
        if (isSessionEnded) return
        isSessionEnded = true
        // The interactor returns the attempt's statistic, and the callback then runs on Main.
        launch {
            then(interactor.endSession(attempt, material, items))
        }
    }

    private fun showResult(statistic: LearningProgramMaterialStatistic) {
        val material = material ?: return
        // A null percent counts as 0, both in the title and in the text choice.
        val percent = statistic.percent ?: 0
        // The checks run in order. If the material hides the result text, there is none. Otherwise
        // completed at 100 gives the perfect text, completed below 100 the passed text, checking
        // the on-checking string, and any other status the failed text.
        val text = when {
            !material.showResultText() -> null
            statistic.status == "completed" && percent == 100 -> material.testPerfect
            statistic.status == "completed" -> material.testPassed
            statistic.status == "checking" -> stringProvider.onCheckingString
            else -> material.testFailed
        }
        // With 3 attempts allowed and 3 made, 0 remain and no start-again button is offered; a
        // completed or checking result also hides it.
        val attemptsLeft = material.attemptsCount - statistic.attempt
        // Time-over shows only when a limit was set and the timer ran out. A barrier of 0 drops
        // the threshold line. endTime is in seconds, so it is multiplied by 1000 for Date.
        view.showTestDialog(
            id = material.id,
            title = if (material.isShowPercent) stringProvider.getPercent(percent) else material.name,
            description = text,
            showTimeOver = time <= 0 && (settings?.timeLimitSeconds ?: 0) > 0,
            threshold = material.testBarrier.takeIf { it > 0 }?.let { stringProvider.getThreshold(stringProvider.getPercent(it)) },
            startText = stringProvider.startAgain.takeIf { attemptsLeft > 0 && statistic.status !in listOf("completed", "checking") },
            detailsText = stringProvider.details.takeIf { material.allowSeeDetails() },
            exitText = stringProvider.confirmText,
            userId = "#${interactor.getUserId()}",
            date = DateFormat.getDateTimeInstance().format(Date(statistic.endTime * 1000L)),
            syncText = null,
            attempts = attemptsLeft
        )
    }

    /** Another attempt, from the result dialog. */
    fun onMaterialTestStartClick(id: Int) {
        startTest()
    }

    fun onMaterialTestDetailsClick(id: Int, isShowBest: Boolean) {
        // The test screen is closed first, so the grid opens in its place.
        router.back()
        router.startMaterialTestAnswersGridScreen(id, arguments.programId, isShowBest)
    }

    fun onMaterialTestExitClick() {
        router.back()
    }

    /** The questions could not be shown: the program is loaded again, then the test. */
    fun reloadTest() {
        interactor.reloadProgram(arguments.programId, object : EmitListener<Unit> {
            override fun onStart() {}
            override fun onSuccess(items: Unit, source: Source) {}
            // A failed reload shows the empty state; a completed one starts the test again from
            // the reloaded data.
            override fun onError(error: Throwable) {
                onEmptyAnswers()
            }
            override fun onCompleted() {
                startTest()
            }
        })
    }

    fun neededBack() {
        router.back()
    }

    override fun destroy() {
        super.destroy()
        // Cancels the scope's job, ending any endSession coroutine still running along with the
        // presenter.
        cancel()
    }
}
