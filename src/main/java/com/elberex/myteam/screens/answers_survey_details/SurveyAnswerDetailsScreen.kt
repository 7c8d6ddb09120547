package com.elberex.myteam.screens.answers_survey_details

import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * One question of an employee's survey answers, paged through the others.
 */
class SurveyAnswerDetailsScreen @Inject constructor(
    presenter: SurveyAnswersDetailsPresenter,
    view: SurveyAnswersDetailsView,
    interactor: SurveyAnswersDetailsInteractor
) : Screen<MyTeamAndroidRouter, SurveyAnswersDetailsPresenter, SurveyAnswersDetailsView, SurveyAnswersDetailsInteractor, SurveyAnswerDetailsArg>(presenter, view, interactor)
