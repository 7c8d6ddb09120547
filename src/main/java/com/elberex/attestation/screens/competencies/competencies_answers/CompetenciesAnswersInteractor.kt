/*
 * Builds the data for the answer review screen from stored results. getTestSettings merges the
 * app-wide competency settings with those of the test. getTestAnswers reads the test and its
 * statistic, and turns every user result into a Question. Each Question's answers are image or
 * multiple-choice items that carry the user's checked state, and they are emitted once with the
 * test name.
 */
package com.elberex.attestation.screens.competencies.competencies_answers

import com.elberex.attestation.data.db.competencies.CompetenciesTestSettings
import com.elberex.attestation.data.db.competencies.CompetenciesTestStatistic
import com.elberex.attestation.data.providers.competencies.CompetenciesProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesSettingsProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesTestStatisticProvider
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.ImageAnswer
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.core.app.BaseApp
import com.elberex.screens.types.base.interactor.Interactor

import io.reactivex.Single

import java.util.LinkedList

internal class CompetenciesAnswersInteractor : Interactor() {
    private val settingsProvider = BaseApp.getApplication().assembly.getInstance(CompetenciesSettingsProvider::class.java)
    private val competencyProvider = BaseApp.getApplication().assembly.getInstance(CompetenciesProvider::class.java)
    private val competencyStatisticProvider =
        BaseApp.getApplication().assembly.getInstance(CompetenciesTestStatisticProvider::class.java)

    fun getTestSettings(id: Int): CompetenciesTestSettings {
        val test = competencyProvider.getObject(id)
        // The provider's general settings are merged with the test's own settings; merge decides
        // which value wins when they differ.
        return settingsProvider.settings.merge(test.testSettings)
    }

    /**
     * The body runs on the subscribing thread. With Single.create, an exception thrown inside it,
     * such as a failed cast below, is delivered as an error.
     */
    fun getTestAnswers(id: Int): Single<CompetencyAnswers> = Single.create { emitter ->
        val test = competencyProvider.getObject(id)
        val statistic =
            competencyStatisticProvider.getObject(id) as CompetenciesTestStatistic
        val questions = statistic.userResults.map { result ->
            val answers = result.userAnswers.mapNotNull { answer ->
                val item = when {
                    // An answer carrying both kinds becomes an ImageAnswer; one carrying neither
                    // is dropped by mapNotNull.
                    answer.imageAnswer != null -> ImageAnswer(
                        answer.id,
                        answer.imageAnswer,
                        answer.correct
                    )
                    answer.mcqAnswer != null -> McqAnswer(
                        answer.id,
                        answer.mcqAnswer,
                        answer.correct
                    )
                    else -> null
                }
                // apply returns the item itself, so the copied checked flag travels with it and a
                // null item stays null.
                item?.apply { selected = answer.checked }
            }
            // A missing recommendation becomes an empty string; questions keep the order of
            // userResults.
            Question(
                result.id, result.question, "",
                answers, result.recommendation.orEmpty(), null
            )
        }
        emitter.onSuccess(CompetencyAnswers(test.name, LinkedList(questions)))
    }
}
