/*
 * Loads an interview, turns its questions into display questions, and records the user's results.
 * getInterview reads the interview and its questions; if the stored copy is invalid, it deletes
 * it, waits for a sync, reloads the questions, and throws if they are still invalid. Each question
 * gets an optional image preview, one answer item per option and an optional comment field.
 * startSession stores the time that endSession later writes into the statistic, so calling
 * endSession without it leaves the start time at 0.
 */
package com.elberex.attestation.screens.interviews.process

import com.elberex.attestation.data.InterviewMcqQuestion
import com.elberex.attestation.data.beans.FullInterview
import com.elberex.attestation.data.providers.AttestationStringResourceProvider
import com.elberex.attestation.data.providers.interview.InterviewProvider
import com.elberex.attestation.data.providers.interview.InterviewQuestionProvider
import com.elberex.attestation.data.providers.interview_statistic.InterviewStatisticProvider
import com.elberex.attestation.sync.AttestationSynchronizationService
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.data.answers.ImageAnswer
import com.elberex.certification.data.answers.ImagePreview
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.core.services.synchronization.EmptyUpdateListener
import com.elberex.core.services.time.TimeHandler
import com.elberex.finaltest.data.common.McqOptionItem
import com.elberex.screens.types.base.interactor.Interactor
import java.util.LinkedList
import javax.inject.Inject

class InterviewProcessInteractor @Inject constructor(
    private val interviewProvider: InterviewProvider,
    private val interviewQuestionProvider: InterviewQuestionProvider,
    private val interviewStatisticProvider: InterviewStatisticProvider,
    private val synchronizationService: AttestationSynchronizationService,
    private val stringProvider: AttestationStringResourceProvider,
    private val timeHandler: TimeHandler
) : Interactor() {

    private var startTime: Long = 0

    suspend fun getInterview(id: Int): InterviewData {
        // The !! throws when no interview with this id is stored.
        val interview = interviewProvider.getObject(id)!!
        val fullInterview = FullInterview(interview, interviewQuestionProvider.getQuestionsByInterviewID(id))

        // Invalid local copy: drop it and reload the questions after a sync
        if (!fullInterview.isValid) {
            interviewProvider.deleteObject(id)
            interviewQuestionProvider.deleteAllByInterviewId(id)
            synchronizationService.await()
            // Only the questions are replaced; name and other interview fields still come from the
            // object read before deletion.
            fullInterview.questions = interviewQuestionProvider.getQuestionsByInterviewID(id)
        }

        if (!fullInterview.isValid) {
            throw IllegalStateException("Questions is empty")
        }

        return InterviewData(
            interview.name,
            (fullInterview.questions ?: emptyList()).map { question ->
                val questionItems = LinkedList<Item>()

                if (question.image.hasImage())
                    questionItems += ImagePreview(question.image)

                // Becomes true as soon as the question has any option, and is passed inverted to
                // the comment item below.
                var hasAnswers = false

                question.options.forEach { option ->
                    questionItems += if (option.imageAnswer != null) {
                        // An option with an image answer becomes an ImageAnswer with a false flag;
                        // any other option becomes a text McqAnswer.
                        ImageAnswer(option.id, option.imageAnswer, false)
                    } else {
                        McqAnswer(option.id, option.answer)
                    }

                    hasAnswers = true
                }

                if (question.isCommentAvailable)
                    // The comment uses id -1, and its fourth argument is true only when the
                    // question has no options.
                    questionItems += CommentAnswer(
                        -1,
                        stringProvider.getCommentTitle(),
                        stringProvider.getCommentHint(),
                        !hasAnswers,
                        null,
                        null
                    )

                val hasCommentOnly = question.isCommentAvailable && question.options.isEmpty()
                val hasMultipleAnswers = question.isMultipleAnswers && question.options.isNotEmpty()

                // A question with a comment and no options is an open question. A multiple-answer
                // flag with options gives the multiple-answers text. A multiple-answer flag with
                // no options and no comment falls through to the one-answer text.
                val type = when {
                    hasCommentOnly -> stringProvider.getOpenQuestionText()
                    hasMultipleAnswers -> stringProvider.getMultipleAnswersText()
                    else -> stringProvider.getOneAnswerText()
                }

                return@map InterviewMcqQuestion(
                    question.id,
                    question.question,
                    questionItems,
                    type,
                    hasMultipleAnswers,
                    hasCommentOnly
                )
            }
        )
    }

    class InterviewData(val name: String, val questions: List<Question<*>>)

    fun endSession(id: Int, userAnswers: Map<Int, List<McqOptionItem>>,
                   userComments: Map<Int, String>) {
        /**
         * getOrCreate lets a repeated run add to an existing statistic instead of starting a new
         * one.
         */
        val stat = interviewStatisticProvider.getOrCreate(id)
        stat.addUserReults(userAnswers, userComments)
        stat.completed = true
        stat.completeDate = timeHandler.time
        stat.startTime = startTime
        stat.changed = true
        interviewStatisticProvider.addObject(stat)
        /**
         * The sync is started with an empty listener, so endSession returns without observing its
         * outcome.
         */
        synchronizationService.sync(EmptyUpdateListener())
    }

    fun startSession() {
        startTime = timeHandler.time
    }

}
