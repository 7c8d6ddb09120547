package com.elberex.learningprograms.screens.interactions

import com.elberex.certification.data.McqQuestion
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.ImageAnswer
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.core.app.BaseApp
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.InteractionOfflineStatistic
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * An interaction of a video material: its questions (the material's stored questions of the
 * interaction's section) and the user's result of it.
 */
class ProgramMaterialInteractionInteractor @Inject constructor() : Interactor() {

    private val compoundProvider =
        BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)

    fun getMaterial(materialId: Int): LearningProgramMaterial? =
        compoundProvider.getMaterialByIds(materialId).firstOrNull()

    fun getQuestions(materialId: Int, interactionId: Int): List<Question<*>> =
        compoundProvider.getQuestions(materialId)
            .filter { it.sectionId == interactionId }
            .sortedBy { it.order }
            .map { question ->
                val correctCount = question.options.count { it.isCorrect }
                McqQuestion(
                    id = question.id,
                    title = question.name,
                    items = question.options.map { option ->
                        if (option.type == "select_image") ImageAnswer(id = option.id, image = option.imageAnswer, isCorrect = option.isCorrect)
                        else McqAnswer(option.id, answer = option.mcqAnswer, isCorrect = option.isCorrect)
                    },
                    helperText = null,
                    multiple = correctCount > 1
                )
            }

    /**
     * The file of a video interaction: the material's file stored under the interaction's id
     * (video files are kept by quality or by interaction), null when it is not there.
     */
    fun getInteractionVideo(materialId: Int, interactionId: Int): String? =
        getMaterial(materialId)?.video?.get(interactionId.toString())?.url?.takeIf { it.isNotEmpty() }

    /** The score of the interaction: the sum of its questions' scores. */
    fun getScores(materialId: Int, interactionId: Int): Int =
        compoundProvider.getQuestions(materialId).filter { it.sectionId == interactionId }.sumOf { it.score }

    fun getResult(materialId: Int, interactionId: Int): InteractionOfflineStatistic? =
        compoundProvider.getInteractionStatistics(materialId).firstOrNull { it.id == interactionId }

    /** Keeps the result; an interaction once passed stays passed with its points. */
    fun saveResult(materialId: Int, interactionId: Int, type: String, isPassed: Boolean, points: Int, duration: Long) {
        val previous = getResult(materialId, interactionId)
        val passedBefore = previous?.status == "completed"
        compoundProvider.addInteractionStatistic(InteractionOfflineStatistic().also {
            it.materialId = materialId
            it.id = interactionId
            it.type = type
            it.duration = (previous?.duration ?: 0) + duration
            it.status = if (isPassed || passedBefore) "completed" else "failure"
            it.points = if (passedBefore) previous!!.points else if (isPassed) points else 0
        })
    }
}
