/*
 * Shows a test material's kept attempt read-only. Once the view exists, it asks the grid
 * interactor for the material's data in a coroutine. It then hands the questions to the base
 * certification presenter with answers shown, titles the screen and opens the question the grid
 * passed. No questions and any failure both end in the empty-answers state, and finishing only
 * goes back.
 */
package com.elberex.learningprograms.screens.test.answers

import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.Question
import com.elberex.certification.screens.questions.base.CertificationPresenter
import com.elberex.certification.screens.questions.base.StrictModeHandler
import com.elberex.certification.screens.questions.base.TimeController
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.formatters.TimeFormatter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.repository.runCoroutine
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.screens.test.grid_answers.LearningProgramsMaterialTestGridAnswersInteractor
import javax.inject.Inject

/**
 * The answered questions of a test material's attempt, read-only, opened at the question tapped
 * in the grid.
 */
class LearningProgramsMaterialTestAnswersPresenter @Inject constructor(
    timeController: TimeController,
    handler: StrictModeHandler,
    manager: ConfigurationManager
) : CertificationPresenter<LearningProgramsRouter, LearningProgramsMaterialTestAnswersView, LearningProgramsMaterialTestGridAnswersInteractor, LearningProgramsMaterialTestAnswersArguments>(
    timeController, handler, manager,
    BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.javaObjectType, IsTablet::class.java),
    BaseApp.getApplication().assembly.getInstance(TimeFormatter::class.java)
) {

    override fun isStrictMode(): Boolean = false

    override fun viewCreated() {
        super.viewCreated()
        // getData throws when the device keeps no such material, and that lands in onError below,
        // the same as an empty list.
        runCoroutine<LearningProgramsMaterialTestGridAnswersInteractor.Data> {
            execute { interactor.getData(arguments.id) }
            onSuccess { data, _ ->
                if (data.content.isEmpty()) {
                    onEmptyAnswers()
                } else {
                    // Settings come first so that showQuestion takes its position from these
                    // questions; position 2 opens the third.
                    setSettings(CertificationSettings(data.content, isShowAnswers = true))
                    view.setTitle(data.title)
                    view.showQuestion(arguments.position)
                }
            }
            onError { onEmptyAnswers() }
        }
    }

    /**
     * Nothing is sent: the answers are read-only, so finishing just leaves.
     */
    override fun onFinishClick(items: List<Question<*>>) {
        router.back()
    }
}
