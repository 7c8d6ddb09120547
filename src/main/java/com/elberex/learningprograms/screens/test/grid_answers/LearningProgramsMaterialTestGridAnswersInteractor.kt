package com.elberex.learningprograms.screens.test.grid_answers

import com.elberex.certification.data.Question
import com.elberex.core.app.BaseApp
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * A test material's attempt for the answers grid, from what the device keeps: the material, its
 * statistic (the answers of the last attempt) and its questions.
 */
class LearningProgramsMaterialTestGridAnswersInteractor @Inject constructor() : Interactor() {

    private val compoundProvider =
        BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)
    private val networkStateProvider =
        BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java)

    /**
     * [hasFiles]: a question of the test takes files, so it can only be taken online;
     * [canRetry]: the test is not passed nor on checking, and attempts remain.
     */
    class Data(val content: List<Question<*>>, val title: String, val hasFiles: Boolean, val canRetry: Boolean)

    /** The attempt kept for the material, its questions read-only, as the answers screen shows them. */
    fun getData(materialId: Int): Data {
        val result = getResult(materialId) ?: throw IllegalStateException("No material $materialId")
        val questions = result.quiz?.toModel(isStrictMode = false, durationSeconds = 0)?.questions.orEmpty()
        val item = result.item
        return Data(questions.map { it.content }, item?.name.orEmpty(), questions.any { it.hasFiles == true }, item?.canRetry == true)
    }

    /** The attempt kept for test material [resultId]: the one made on the device while it is not sent, else the server's. */
    fun getResult(resultId: Int): TestAttemptResult? {
        val material = compoundProvider.getMaterialByIds(resultId).firstOrNull() ?: return null
        return load(material)
    }

    /** The attempt of test material [resultId] of program [programId]; none when the program has no such material. */
    fun getTest(resultId: Int, programId: Int): TestAttemptResult? {
        val material = compoundProvider.getLearningProgramsByIds(programId).firstOrNull()
            ?.sections.orEmpty().flatMap { it.materials.orEmpty() }
            .firstOrNull { it.id == resultId } ?: return null
        return load(compoundProvider.getMaterialByIds(material.id).firstOrNull() ?: material)
    }

    /**
     * The material's test and its last attempt (the device keeps no other): passed when completed, failed when
     * failed, not known while it is checked; and the questions answered in it, in its order. It may be taken
     * again while not passed nor on checking, and attempts remain.
     */
    private fun load(material: LearningProgramMaterial): TestAttemptResult {
        val statistic = compoundProvider.getStatistic(material.id)
        val results = statistic?.results.orEmpty()
        val questions = compoundProvider.getQuestions(results.map { it.id }).associateBy { it.id }
        val quiz = Quiz(results.mapNotNull { result ->
            val question = questions[result.id] ?: return@mapNotNull null
            val resources = listOfNotNull(
                Quiz.Resource("image").takeIf { question.image?.hasAnySize() == true },
                Quiz.Resource("file").takeIf { material.isFileUploadAllowed || question.fileUploadAllowed }
            )
            Quiz.Question(question, result, resources)
        })
        val attempts = statistic?.takeIf { it.attempt > 0 }?.let {
            listOf(TestAttemptResult.Attempt(it.attempt, if (it.isChecking) null else it.status == "completed"))
        }
        val canRetry = statistic?.status !in listOf("completed", "checking") && (statistic?.attempt ?: 0) < material.attemptsCount
        return TestAttemptResult(TestAttemptResult.Item(material.id, material.name, canRetry, attempts), quiz)
    }

    fun isOnline(): Boolean = networkStateProvider.isConnected
}
