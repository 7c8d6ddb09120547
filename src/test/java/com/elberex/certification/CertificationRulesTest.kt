/*
 * Checks how question objects decide whether they are answered and correct: choice options
 * selected one by one, free text, a required file, an ordering and fill-in gaps. Each test builds
 * its answers first, wraps them in a question, then changes the answers and reads the question's
 * flags again. The results follow those later changes, so the question reads its answers' current
 * state each time it is asked. The countdown test moves the main looper's clock forward under
 * Robolectric instead of waiting in real time.
 */
package com.elberex.certification

import android.app.Application
import android.os.Looper
import org.robolectric.RobolectricTestRunner
import com.elberex.certification.data.FillGapQuestion
import com.elberex.certification.data.McqQuestion
import com.elberex.certification.data.SequenceQuestion
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.data.answers.FileItem
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.certification.data.answers.SequenceAnswer
import com.elberex.certification.screens.questions.base.TimeController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The rules a question session rests on: when a question counts as answered and as right for
 * single/multiple choice, free answers, ordering and fill-in questions, and the countdown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CertificationRulesTest {

    @Test
    fun choiceQuestionIsRightOnlyWithExactlyTheRightOptions() {
        val right1 = McqAnswer(1, "a", true)
        val wrong = McqAnswer(2, "b", false)
        val right2 = McqAnswer(3, "c", true)
        val question = McqQuestion(10, "Pick", listOf(right1, wrong, right2), "Several answers", true)

        assertFalse(question.isAnswered)
        // Selecting one of the two right options makes the question answered but not yet correct:
        // correctness needs the full set of right options.
        right1.setSelected(true)
        assertTrue(question.isAnswered)
        assertFalse(question.isCorrect)
        right2.isSelected = true
        assertTrue(question.isCorrect)
        // Adding the wrong option makes it incorrect again even though both right ones stay
        // selected, so an extra pick is not ignored.
        wrong.selected = true
        assertFalse(question.isCorrect)
    }

    @Test
    fun freeAnswerCountsWhenTextOrRequiredFileIsGiven() {
        val comment = CommentAnswer(5, "Why?", "Your answer", true)
        val question = McqQuestion(11, "Open", listOf(comment), "Open question", false)
        assertFalse(question.isAnswered)
        // Text of spaces alone does not count as an answer; the trimmed text is what is checked.
        comment.userAnswer = "   "
        assertFalse(question.isAnswered)
        comment.userAnswer = "  Because  "
        assertEquals("Because", comment.userAnswerTrimmed)
        assertTrue(question.isAnswered)
        // Once any text is given, this free answer is also counted as correct.
        assertTrue(question.isCorrect)

        // With file upload required, the answer stays unanswered until a file is in its list.
        val withFile = CommentAnswer(6, "Attach", null, false, "text", fileUploadIsEnabled = true, fileUploadRequired = true)
        assertFalse(withFile.isAnswered)
        withFile.files.add(FileItem(1, "/tmp/a.png", "png", 10))
        assertTrue(withFile.isAnswered)
    }

    @Test
    fun orderingIsRightWhenEveryElementStandsInItsPlace() {
        val first = SequenceAnswer(1, "one", order = 0)
        val second = SequenceAnswer(2, "two", order = 1)
        val question = SequenceQuestion(12, "Order", "Order", listOf(second, first))
        // The question counts as correct only when each element's currentOrder equals its order.
        // Swapping positions 0 and 1 fails; matching them passes.
        second.currentOrder = 0
        first.currentOrder = 1
        assertFalse(question.isCorrect)
        first.currentOrder = 0
        second.currentOrder = 1
        assertTrue(question.isCorrect)
    }

    @Test
    fun fillInMatchesTypedTextAndChosenVariant() {
        val text = FillGapQuestion.Gap.Input.Text(
            "", listOf(FillGapQuestion.Gap.Input.Text.Variant(1, "Paris")), ignoreCase = true
        )
        val choose = FillGapQuestion.Gap.Input.Choose(
            listOf(
                FillGapQuestion.Gap.Input.Choose.Variant(1, "red", false),
                FillGapQuestion.Gap.Input.Choose.Variant(2, "blue", true),
            )
        )
        val question = FillGapQuestion(
            13, "{{blank_1}} is {{blank_2}}", null, emptyList(),
            listOf(FillGapQuestion.Gap("blank_1", text), FillGapQuestion.Gap("blank_2", choose))
        )
        text.value = " paris "
        // Typing one gap is not enough: the choice gap has nothing selected yet, so the question
        // is still unanswered.
        assertFalse(question.isAnswered)
        choose.selectedId = 1
        assertTrue(question.isAnswered)
        // Variant 1 is marked false, so choosing it keeps the question wrong. The padded,
        // lower-case " paris " passes once blue is chosen.
        assertFalse(question.isCorrect)
        choose.selectedId = 2
        assertTrue(question.isCorrect)
    }

    @Test
    fun countdownReportsEverySecondAndStopsAtZero() {
        val reported = mutableListOf<Long>()
        val controller = TimeController()
        controller.start(3, object : TimeController.Listener {
            override fun onTime(seconds: Long) {
                reported += seconds
            }
        })
        // Five seconds pass on a three-second start. The listener gets 3, 2, 1 and 0 and nothing
        // after, and the controller no longer reports itself running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(listOf(3L, 2L, 1L, 0L), reported)
        assertFalse(controller.isRunning)
    }
}
