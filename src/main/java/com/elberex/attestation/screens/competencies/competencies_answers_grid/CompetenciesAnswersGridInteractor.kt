package com.elberex.attestation.screens.competencies.competencies_answers_grid

import com.elberex.attestation.data.providers.competencies.CompetenciesProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesSettingsProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesTestStatisticProvider
import com.elberex.certification.data.McqQuestion
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.ImageAnswer
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.certification.data.answers.ToggleAnswer
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * The answers of a competency test's last attempt as questions with the user's choices, and the
 * settings they are shown with.
 */
internal class CompetenciesAnswersGridInteractor @Inject constructor(
    private val competenciesProvider: CompetenciesProvider,
    private val statisticProvider: CompetenciesTestStatisticProvider,
    private val settingsProvider: CompetenciesSettingsProvider,
    private val networkStateProvider: NetworkStateProvider
) : Interactor() {

    /**
     * How the grid shows a finished attempt. No certificate is given for competency tests, and the
     * flag the presenter passes on as the "answers shown" mode is set: the attempt is over.
     */
    class Settings(
        val isNeedCertificate: Boolean,
        val isRandomQuestionsEnable: Boolean,
        val showCorrectAnswersSetting: Int?,
        val isFinalVisibility: Boolean
    )

    val isOnline: Boolean get() = networkStateProvider.isConnected

    fun getAnswers(id: Int, certificate: Boolean): List<Question<*>> {
        val statistic = statisticProvider.getObject(id) ?: return emptyList()
        return statistic.userResults.map { result ->
            val answers: List<ToggleAnswer> = result.userAnswers.mapNotNull { answer ->
                when {
                    answer.imageAnswer != null -> ImageAnswer(answer.id, answer.imageAnswer, answer.correct)
                    answer.mcqAnswer != null -> McqAnswer(answer.id, answer.mcqAnswer, answer.correct)
                    else -> null
                }?.apply { isSelected = answer.checked }
            }
            McqQuestion(result.id, result.question, answers, "", answers.count { it.isCorrect } > 1, result.recommendation.orEmpty())
                .apply { isShowAnswers = true }
        }
    }

    fun getSettings(id: Int): Settings {
        val settings = settingsProvider.settings.merge(competenciesProvider.getObject(id)?.testSettings)
        return Settings(false, true, settings.showCorrectAnswersSetting, true)
    }

    fun areRecommendationsEnabled(id: Int): Boolean =
        settingsProvider.settings.merge(competenciesProvider.getObject(id)?.testSettings).showRecommendations
}
