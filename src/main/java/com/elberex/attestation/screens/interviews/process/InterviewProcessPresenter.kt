/*
 * Runs an interview survey screen on top of the shared certification presenter. When the view is
 * created, it loads the survey for the argument id in a coroutine and passes it to the view, or
 * opens an error screen if loading fails. On finish it turns each question's answers into option
 * lists and comments keyed by question id. It then ends the session through the interactor and
 * opens the result screen with the title the view stored. In this class, Back and interrupt only
 * navigate away, and strict-mode violations do nothing.
 */
package com.elberex.attestation.screens.interviews.process

import com.elberex.attestation.AttestationAnalyticService
import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.data.InterviewMcqQuestion
import com.elberex.attestation.data.providers.AttestationStringResourceProvider
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.data.answers.ImageAnswer
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.certification.screens.questions.base.CertificationPresenter
import com.elberex.certification.screens.questions.base.StrictModeHandler
import com.elberex.certification.screens.questions.base.TimeController
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.di.annotations.MainThread
import com.elberex.core.formatters.TimeFormatter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.repository.runCoroutine
import com.elberex.finaltest.data.common.McqOptionItem
import com.elberex.finaltest.screens.common_test.TestArguments

import io.reactivex.Scheduler

import java.util.HashMap

import javax.inject.Inject

class InterviewProcessPresenter @Inject constructor(
    private val stringProvider: AttestationStringResourceProvider,
    timeController: TimeController,
    handler: StrictModeHandler,
    configurationManager: ConfigurationManager,
    @MainThread
    private val mainThread: Scheduler,
    private val analyticService: AttestationAnalyticService,
    @IsTablet isTablet:Boolean,
    timeFormatter: TimeFormatter
) : CertificationPresenter<AttestationAndroidRouter, InterviewProcessView, InterviewProcessInteractor,
        TestArguments>(timeController, handler, configurationManager, isTablet, timeFormatter) {
    /**
     * Set by the view once the survey has loaded; while it is still null, finishing passes an
     * empty title to the result screen.
     */
    var interviewTitle: String? = null

    override fun viewCreated() {
        super.viewCreated()
        runCoroutine {
            execute {
                // Loading and handing the data to the view both run inside execute, so a failure
                // in either one reaches onError; if the view is already gone, the data is dropped.
                val questions = interactor.getInterview(arguments.id)
                view?.insertData(questions)
            }
            onSuccess {}
            onError {
                // The error text falls back to an empty string when the resource has no text.
                router.showErrorStateScreen(
                    stringProvider.pageError.text ?: "",
                    stringProvider.updatePage.text,
                    ErrorStateType.PageError,
                    stringProvider.goBack.text
                )
            }
        }
    }

    override fun onBackClick() {
        analyticService.sendInterviewBreakClickEvent()
        router.back()
    }

    override fun onFinishClick(items: List<Question<*>>) {
        // The base handling runs before the analytics event and before the answers are collected.
        super.onFinishClick(items)
        analyticService.sendSurveyCompleteClickEvent()

        val result: HashMap<Int, List<McqOptionItem>> = hashMapOf()
        val comments: HashMap<Int, String> = hashMapOf()

        items.forEach { question ->
            val mcqQuestion = question as InterviewMcqQuestion
            val options = mutableListOf<McqOptionItem>()
            mcqQuestion.items.forEach { item ->
                when(item){
                    is CommentAnswer -> {
                        // Only one comment is kept per question, so a later CommentAnswer with the
                        // same id replaces an earlier one.
                        comments[mcqQuestion.id] = item.userAnswerTrimmed
                    }
                    is McqAnswer -> {
                        // The option index is the answer's id, not its position in the list.
                        options.add(McqOptionItem(text = item.answer, correct = item.isCorrect, index = item.id, selected = item.isSelected))
                    }
                    is ImageAnswer -> {
                        options.add(McqOptionItem(image = item.imagePreview.image, correct = item.isCorrect, index = item.id, selected = item.isSelected))
                    }
                }

            }
            // Every question gets an entry, even an empty one; a question with only a comment maps
            // to an empty list here and to its text in comments.
            result[mcqQuestion.id] = options
        }

        interactor.endSession(arguments.id, result, comments)

        router.startInterviewResultScreen(interviewTitle ?: "")
    }

    /**
     * Intentionally empty: interviews ignore strict-mode violations.
     */
    override fun onStrictViolated() {
    }

    fun onBackPressed() {
        // The base class's canGoBack decides whether navigation happens at all.
        if(canGoBack()) {
            router.goBackToCommonHome()
        }
    }

    /** Stopped from the exit dialog: nothing is sent, and the survey is left as Back leaves it. */
    override fun onInterrupt(items: List<Question<*>>) {
        super.onInterrupt(items)
        onBackPressed()
    }



}
