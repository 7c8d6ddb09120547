/*
 * Runs a read-only answer details screen on top of the shared certification question flow. When
 * the view is created, it loads the user's answers in a coroutine and shows the placeholder while
 * loading. It then builds settings from the loaded questions and opens the question chosen in the
 * arguments. Back and finish both just leave the screen, and strict mode is off.
 */
package com.elberex.myteam.screens.answers_survey_details

import com.elberex.attestation.data.InterviewMcqQuestion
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
import com.elberex.myteam.MyTeamAndroidRouter

import javax.inject.Inject

class SurveyAnswersDetailsPresenter @Inject constructor(
    timeController: TimeController,
    handler: StrictModeHandler,
    manager: ConfigurationManager
) : CertificationPresenter<MyTeamAndroidRouter,SurveyAnswersDetailsView,SurveyAnswersDetailsInteractor,SurveyAnswerDetailsArg>(
    timeController,
    handler,
    manager,
    BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.java,IsTablet::class.java),
    BaseApp.getApplication().assembly.getInstance(TimeFormatter::class.java),
) {

    override fun viewCreated() {
        super.viewCreated()
        runCoroutine<List<InterviewMcqQuestion>> {
            execute {
                return@execute interactor.getAnswers(
                    arguments.materialId,
                    arguments.userId,
                    arguments.parentId
                )
            }
            // The placeholder is faded in at the start and out on completion or error, so it goes
            // away whether the load succeeds or fails.
            onStart { view.fadeInProgress() }
            onCompleted { view.fadeOutProgress() }
            onError { view.fadeOutProgress() }
            // The loaded questions become the settings' question list, with answer visibility set
            // to Hidden.
            onSuccess { questions, _ ->
                val settings : CertificationSettings = CertificationSettings(
                    questions as MutableList<Question<*>>,
                    false,
                    0,
                    true,
                    CertificationSettings.AnswerVisibility.Hidden,
                    true,
                    true
                )
                setSettings(settings)
                // An empty title leaves the title view blank.
                view.setTitle("")
                view.showQuestion(arguments.selected)
            }
            onError { router.back() }
        }
    }

    override fun isStrictMode(): Boolean {return false}

    override fun onBackClick() {
        router.back()
    }

    override fun onFinishClick(items: List<Question<*>>) {
        router.back()
    }

}
