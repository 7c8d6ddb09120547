/*
 * Reads a survey's details from the interview, level, question and statistic providers and packs
 * them into one Details for the presenter. The presenter calls sync only when getDetails finds
 * nothing, then asks again. Favorites go through the base interactor under the survey type, keyed
 * by the survey's id.
 */
package com.elberex.attestation.screens.interviews.details

import com.elberex.attestation.data.db.interviews.Interview
import com.elberex.attestation.data.providers.interview.InterviewLevelProvider
import com.elberex.attestation.data.providers.interview.InterviewProvider
import com.elberex.attestation.data.providers.interview.InterviewQuestionProvider
import com.elberex.attestation.data.providers.interview_statistic.InterviewStatisticProvider
import com.elberex.attestation.screens.common.details.AttestationDetailsInteractor
import com.elberex.attestation.screens.interviews.InterviewsDownloadableCalculator
import com.elberex.attestation.sync.AttestationSynchronizationService
import com.elberex.core.services.favorites.database.FavoriteBean
import javax.inject.Inject

/**
 * A survey's details from storage: the survey, its level, its questions and whether the user
 * has taken it; a sync brings a survey that is not stored yet.
 */
class InterviewDetailsInteractor @Inject constructor(
    private val interviewProvider: InterviewProvider,
    private val interviewLevelProvider: InterviewLevelProvider,
    private val interviewQuestionProvider: InterviewQuestionProvider,
    private val interviewStatisticProvider: InterviewStatisticProvider,
    private val synchronizationService: AttestationSynchronizationService
) : AttestationDetailsInteractor() {

    /**
     * levelName is null when no level is stored for levelId; isCompleted is false both when no
     * statistic exists and when it is not completed.
     */
    class Details(val interview: Interview, val levelName: String?, val questionCount: Int, val isCompleted: Boolean)

    fun getDetails(id: Int): Details? {
        val interview = interviewProvider.getObject(id) ?: return null
        /**
         * Worked out for this one id; when the calculator returns no entry the downloadable stays
         * null and reaches the download button that way.
         */
        interview.downloadable = InterviewsDownloadableCalculator().calculateByIds(listOf(id)).firstOrNull()?.downloadable
        /**
         * A stored list of 5 questions gives 5; a missing or empty list falls back to the survey's
         * own questionCount.
         */
        val questions = interviewQuestionProvider.getQuestionsByInterviewID(id)?.size ?: 0
        return Details(
            interview,
            interviewLevelProvider.getObject(interview.levelId)?.name,
            if (questions > 0) questions else interview.questionCount,
            interviewStatisticProvider.getObject(id)?.completed == true
        )
    }

    suspend fun sync() = synchronizationService.await()

    fun isFavorite(id: Int): Boolean = isFavorite(id, FavoriteBean.TYPE_INTERVIEW)

    fun setFavorite(interview: Interview, isFavorite: Boolean) =
        setFavorite(interview.id, FavoriteBean.TYPE_INTERVIEW, interview.name, isFavorite)
}
