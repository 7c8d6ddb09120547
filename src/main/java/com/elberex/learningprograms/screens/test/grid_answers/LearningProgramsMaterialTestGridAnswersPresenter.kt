/*
 * Loads a finished material test result, shows up to five attempts in the grid and rebuilds the
 * quiz so the grid can be drawn from it. viewCreated picks the loading call by whether arguments
 * exist. It then turns the returned quiz into a model, gathers its file resources and hands both
 * to createQuiz. The hasFiles flag set on the way is read later by onAgainClick, which then
 * requires a connection before retrying. The screen's isCanBack gate opens on load failure and on
 * exit, and closes when the quiz has file resources.
 */
package com.elberex.learningprograms.screens.test.grid_answers

import com.elberex.certification.screens.questions.base.CertificationAndroidView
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
        // Without arguments the result is fetched by id and paired with an empty list. With
        // arguments the test is fetched and paired with null, and that null later selects the
        // toQuizContent branch.
        runCoroutine<Pair<TestAttemptResult?, List<Any>?>> {
            execute {
                if (arguments == null) {
                    interactor.getResult(resultId) to listOf()
                } else {
                    arguments.run {
                        interactor.getTest(resultId, programId) to null
                    }
                }
            }
            onSuccess {
                // A missing result is treated like a load failure: the error is shown and back
                // navigation is re-enabled before returning.
                if (it.first == null) {
                    view.showNoNetworkError()
                    (screen as? LearningProgramsMaterialTestGridAnswersScreen)?.isCanBack = true
                    return@onSuccess
                }
                val attemptResult = it.first!!
                // Reversing, taking five and reversing again keeps the last five attempts in their
                // original order: a1..a7 become a7..a3, and are shown as a3, a4, a5, a6, a7.
                if (attemptResult.item != null) {
                    val attemptList = attemptResult.item.attempts?.reversed()?.take(5)
                        ?: arrayListOf()
                    val list = attemptList.map { item ->
                        CertificationAndroidView.GridAttemptItem(
                            item.id.toString(),
                            item.success ?: false
                        )
                    }
                    list.reversed().forEach { grid ->
                        view.showGridAttempt(grid)
                    }
                }
                val quiz = attemptResult.quiz!!
                // The second value is null only when arguments were present, so arguments!! holds
                // here; this branch starts from question 0.
                val quizModel =
                    if (it.second == null) quiz.toQuizContent(arguments!!.disableResume == true)
                        .toModelTest(
                            emptyList(),
                            isStrictMode,
                            startFrom = 0,
                            durationSeconds = resources.questionTimeResourceId()
                        )
                    else quiz.toModel(
                        isStrictMode,
                        resources.questionTimeResourceId()
                    )
                // The check on the raw quiz decides only whether to lock back navigation. The flag
                // written inside is then replaced by the model's own per-question hasFiles value.
                if (quiz.question!!.reversed()
                        .any { item -> !item.resources.isNullOrEmpty() && item.resources.any { it.type == "file" } }
                ) {
                    hasFiles =
                        quiz.question.reversed()
                            .any { item -> !item.resources.isNullOrEmpty() && item.resources.any { it.type == "file" } }
                    (screen as? LearningProgramsMaterialTestGridAnswersScreen)?.isCanBack = false

                    val hasFiles = quizModel.questions!!.any { q -> q.hasFiles == true }
                    this@LearningProgramsMaterialTestGridAnswersPresenter.hasFiles = hasFiles
                }

                // Each question's files are converted, and entries the conversion maps to null are
                // dropped; a null questions list ends up as an empty list at createQuiz.
                val files = quizModel.questions?.flatMap {
                    it.files?.toFilesRun()
                        ?.mapNotNull { it.value.toNotDownloadedFileRun(arguments?.show() ?: false) }
                        ?: emptyList()
                }
                this@LearningProgramsMaterialTestGridAnswersPresenter.createQuiz(
                    quizModel,
                    it.first,
                    disableResume = arguments?.disableResume,
                    certificationFiles = files ?: listOf()
                )
                analyticService.sendTestDetailsShowEvent(it.first?.item?.id.toString())
            }
            onError {
                view.showNoNetworkError()
                (screen as? LearningProgramsMaterialTestGridAnswersScreen)?.isCanBack = true
            }
        }
    }

    fun onAgainClick() {
        // Retrying a test that has files needs a connection; offline it only shows the notice.
        if (hasFiles && !interactor.isOnline()) {
            view.showTestOnlineRequired()
        } else {
            // A missing id falls back to 0.
            router.startMaterialTestScreen(arguments?.id ?: 0, arguments.programId)
        }
    }

    fun onQuestionClick(position: Int) {
        router.startMaterialTestAnswersScreen(arguments.id, arguments.isShowBestResult, position)
    }

    fun onEndButtonClick() {
        // Back is re-enabled before navigating, undoing the lock set when the quiz has files.
        val screen = screen as? LearningProgramsMaterialTestGridAnswersScreen
        screen?.let {
            it.isCanBack = true
        }
        router.goBackToLearningProgramScreen()
    }
}
