package com.elberex.learningprograms.screens.test.grid_answers

import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.screens.questions.base.CertificationPresenter
import com.elberex.certification.screens.questions.base.StrictModeHandler
import com.elberex.certification.screens.questions.base.TimeController
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.formatters.TimeFormatter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.repository.runCoroutine
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService

import javax.inject.Inject

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class LearningProgramsMaterialTestGridAnswersPresenter @Inject constructor(
    timeController: TimeController,
    handler: StrictModeHandler,
    manager: ConfigurationManager
) : CertificationPresenter<LearningProgramsRouter,
        LearningProgramsMaterialTestGridAnswersAndroidView,
        LearningProgramsMaterialTestGridAnswersInteractor,
        LearningProgramsMaterialTestGridAnswersArguments>(
    timeController,
    handler, manager,
    BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.javaObjectType, IsTablet::class.java),
    BaseApp.getApplication().assembly.getInstance(TimeFormatter::class.java)
), CoroutineScope {
    /**
     * A new SupervisorJob is built on each read, so coroutines launched here share no parent job
     * and are not cancelled together.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + SupervisorJob()

    private val tracker =
        BaseApp.getApplication().assembly.getInstance(LearningProgramsAnalyitcService::class.java)
    private val analyticService: LearningProgramsAnalyitcService =
        BaseApp.getApplication().assembly.getInstance(LearningProgramsAnalyitcService::class.java)

    var hasFiles: Boolean = false
    override fun isStrictMode() = false

    override fun viewCreated() {
        super.viewCreated()
        tracker.sendTestDetailsClickEvent()
        runCoroutine<LearningProgramsMaterialTestGridAnswersInteractor.Data> {
            execute { interactor.getData(arguments.id) }
            onSuccess { data, _ ->
                // A test whose questions take files blocks the back key: only the exit button
                // leaves.
                hasFiles = data.hasFiles
                (screen as? LearningProgramsMaterialTestGridAnswersScreen)?.isCanBack = !hasFiles
                if (data.content.isEmpty()) {
                    onEmptyAnswers()
                    (screen as? LearningProgramsMaterialTestGridAnswersScreen)?.isCanBack = true
                    return@onSuccess
                }
                setSettings(CertificationSettings(data.content, isShowAnswers = true))
                view.setTitle(data.title)
                if (data.canRetry) view.showAgain() else view.hideAgain()
                analyticService.sendTestDetailsShowEvent(arguments.id.toString())
            }
            onError {
                onEmptyAnswers()
                (screen as? LearningProgramsMaterialTestGridAnswersScreen)?.isCanBack = true
            }
        }
    }

    fun onAgainClick() {
        // A test with files can only be retried online; otherwise the user only gets a notice.
        if (hasFiles && !interactor.isOnline()) {
            view.showTestOnlineRequired()
        } else {
            router.startMaterialTestScreen(arguments?.id ?: 0, arguments.programId)
        }
    }

    fun onQuestionClick(position: Int) {
        router.startMaterialTestAnswersScreen(arguments.id, arguments.isShowBestResult, position)
    }

    /**
     * Going back must be allowed before routing, or the screen's back guard set while loading
     * could stop the exit.
     */
    fun onEndButtonClick() {
        val screen = screen as? LearningProgramsMaterialTestGridAnswersScreen
        screen?.let {
            it.isCanBack = true
        }
        router.goBackToLearningProgramScreen()
    }
}
