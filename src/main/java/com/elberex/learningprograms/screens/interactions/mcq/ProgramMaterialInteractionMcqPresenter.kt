/*
 * Loads the interaction's questions when the view is created and hands them to the certification
 * base presenter in non-strict mode. Answers are revealed when the screen is opened to show a
 * result. On the first finish it grades the answers, stores the result through the interactor with
 * the seconds elapsed since the presenter was made, and then picks a dialog. A second finish, or
 * any finish in result mode, just goes back. The isResultShown flag separates these two passes.
 */
package com.elberex.learningprograms.screens.interactions.mcq

import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.Question
import com.elberex.certification.screens.questions.base.CertificationPresenter
import com.elberex.certification.screens.questions.base.StrictModeHandler
import com.elberex.certification.screens.questions.base.TimeController
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.formatters.TimeFormatter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.screens.interactions.ProgramMaterialInteractionArguments
import com.elberex.learningprograms.screens.interactions.ProgramMaterialInteractionInteractor
import javax.inject.Inject

/**
 * The question(s) of an interaction in a video. Answered right the first time it earns its
 * points ("hurray" dialog), otherwise the "incorrect" dialog; opened from the list of
 * interactions ([ProgramMaterialInteractionArguments.isShowResult]) it shows the answers.
 */
class ProgramMaterialInteractionMcqPresenter @Inject constructor(
    timeController: TimeController,
    handler: StrictModeHandler,
    manager: ConfigurationManager
) : CertificationPresenter<LearningProgramsRouter, ProgramMaterialInteractionMcqAndroidView, ProgramMaterialInteractionInteractor, ProgramMaterialInteractionArguments>(
    timeController, handler, manager,
    BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.javaObjectType, IsTablet::class.java),
    BaseApp.getApplication().assembly.getInstance(TimeFormatter::class.java)
) {

    /**
     * Seconds since the epoch when the presenter is created. The stored duration therefore covers
     * the whole time since then, not just the time spent answering.
     */
    private val startTime = System.currentTimeMillis() / 1000L
    private var isResultShown = false

    override fun isStrictMode(): Boolean = false

    override fun viewCreated() {
        super.viewCreated()
        val questions = interactor.getQuestions(arguments.materialId, arguments.interactionId)
        // No questions belong to this interaction's section: the base class's empty-answers
        // handling runs, and no settings are ever set.
        if (questions.isEmpty()) {
            onEmptyAnswers()
            return
        }
        if (arguments.isShowResult) view.showExitButton() else view.hideExitButton()
        setSettings(CertificationSettings(questions, isShowAnswers = arguments.isShowResult))
    }

    override fun onFinishClick(items: List<Question<*>>) {
        super.onFinishClick(items)
        // The dialog's continue finishes again: then the screen closes.
        if (arguments.isShowResult || isResultShown) {
            router.back()
            return
        }
        isResultShown = true
        val isPassed = items.all { it.isCorrect }
        // This is read before saveResult, because saving writes a record; a missing earlier result
        // means this is the first attempt.
        val firstTry = interactor.getResult(arguments.materialId, arguments.interactionId) == null
        val scores = interactor.getScores(arguments.materialId, arguments.interactionId)
        interactor.saveResult(
            arguments.materialId, arguments.interactionId, "mcq", isPassed, scores,
            System.currentTimeMillis() / 1000L - startTime
        )
        // The points dialog needs a pass, a first try and a score above zero. For example, a pass
        // on a second try, or a pass with a score of 0, goes straight back. Any wrong answer shows
        // the incorrect popup, whose argument is false here because result mode already returned
        // above.
        if (isPassed && firstTry && scores > 0) view.showPointsDialog(scores) else if (isPassed) router.back()
        else view.showIncorrectPopup(arguments.isShowResult)
    }

    override fun onInterrupt(items: List<Question<*>>) {
        super.onInterrupt(items)
        router.back()
    }
}
