/*
 * Loads one user's survey answers from the team API and turns them into interview questions for
 * the details screen.
 */
package com.elberex.myteam.screens.answers_survey_details

import com.elberex.attestation.data.InterviewMcqQuestion
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.MyTeamConverter
import com.elberex.screens.types.base.interactor.Interactor

import javax.inject.Inject

class SurveyAnswersDetailsInteractor @Inject constructor(
    private val teamApiService: MyTeamApiService,
    private val teamConverter: MyTeamConverter,
) : Interactor() {

    /**
     * Fetches the raw list for the survey, user and parent, then converts it; a failure in either
     * call reaches the caller's coroutine.
     */
    suspend fun getAnswers(surveyId: Int, userId: Int, parentId: ParentId): List<InterviewMcqQuestion> {
        return teamConverter.convertQuestions(
            teamApiService.getSurveyAnswersList(surveyId, userId, parentId)
        )
    }
}
