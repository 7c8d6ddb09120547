package com.elberex.learningprograms.screens.test.grid_answers

import com.elberex.certification.data.McqQuestion
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.data.answers.ImageAnswer
import com.elberex.certification.data.answers.ImagePreview
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.core.app.BaseApp
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.services.LearningProgramStringProvider
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * The answered questions of a test material's attempt, read-only: the questions of the kept
 * statistic, in its order, with the user's choices and open answers.
 */
class LearningProgramsMaterialTestGridAnswersInteractor @Inject constructor() : Interactor() {

    private val compoundProvider =
        BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)
    private val stringProvider =
        BaseApp.getApplication().assembly.getInstance(LearningProgramStringProvider::class.java)
    private val networkStateProvider =
        BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java)

    /**
     * [hasFiles]: an open question of the test takes files, so it can only be taken online;
     * [canRetry]: the test is not passed and attempts remain.
     */
    class Data(val content: List<Question<*>>, val title: String, val hasFiles: Boolean, val canRetry: Boolean)

    /**
     * The attempt kept for the material: the one made on the device while it is not sent (the
     * latest), else the one the server keeps.
     */
    fun getData(materialId: Int): Data {
        val material = compoundProvider.getMaterialByIds(materialId).firstOrNull()
            ?: throw IllegalStateException("No material $materialId")
        val statistic = compoundProvider.getStatistic(materialId)
        val results = statistic?.results.orEmpty()
        val questions = compoundProvider.getQuestions(results.map { it.id }).associateBy { it.id }
        val content = results.mapNotNull { result ->
            val question = questions[result.id] ?: return@mapNotNull null
            val items = ArrayList<Item>()
            question.image?.takeIf { it.hasAnySize() }?.let { items.add(ImagePreview(it)) }
            val correctCount = question.options.count { it.isCorrect }
            if (question.isOpenQuestion) {
                items.add(
                    CommentAnswer(
                        id = question.id,
                        question = question.name,
                        hint = stringProvider.commentAnswerHint,
                        userAnswer = result.responseText,
                        adminComment = result.comment.ifEmpty { null },
                        isReadOnly = true
                    )
                )
            } else {
                question.options.forEach { option ->
                    val answer = if (option.imageAnswer != null) ImageAnswer(option.id, option.imageAnswer, option.isCorrect)
                    else McqAnswer(option.id, option.mcqAnswer, option.isCorrect)
                    answer.isSelected = option.id in result.userAnswers
                    items.add(answer)
                }
            }
            McqQuestion(
                id = question.id,
                title = question.name,
                items = items,
                helperText = when {
                    question.isOpenQuestion -> stringProvider.openQuestionText
                    correctCount > 1 -> stringProvider.multipleAnswersText
                    else -> stringProvider.oneAnswerText
                },
                multiple = correctCount > 1
            ).apply { isShowAnswers = true }
        }
        val hasFiles = material.isFileUploadAllowed || questions.values.any { it.fileUploadAllowed }
        val canRetry = statistic?.status != "completed" && (statistic?.attempt ?: 0) < material.attemptsCount
        return Data(content, material.name, hasFiles, canRetry)
    }

    fun isOnline(): Boolean = networkStateProvider.isConnected
}
