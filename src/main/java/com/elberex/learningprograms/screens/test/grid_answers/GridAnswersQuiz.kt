package com.elberex.learningprograms.screens.test.grid_answers

import com.elberex.certification.data.AccordanceQuestion
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.FillGapQuestion
import com.elberex.certification.data.McqQuestion
import com.elberex.certification.data.SequenceQuestion
import com.elberex.certification.data.answers.AccordanceAnswer
import com.elberex.certification.data.answers.AccordanceValue
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.data.answers.FileItem
import com.elberex.certification.data.answers.ImageAnswer
import com.elberex.certification.data.answers.ImagePreview
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.certification.data.answers.SequenceAnswer
import com.elberex.core.app.BaseApp
import com.elberex.core.toModel
import com.elberex.learningprograms.data.db.tables.LearningProgramTestUserResult
import com.elberex.learningprograms.data.db.tables.MaterialQuestionFile
import com.elberex.learningprograms.data.db.tables.ProgramMaterialTestQuestion
import com.elberex.learningprograms.services.LearningProgramStringProvider
import com.elberex.certification.data.Question as CertificationQuestion

/**
 * A test material's attempt as the answers grid loads it: the test with its attempts ([item]) and
 * its questions with the user's answers ([quiz]); null parts are not known on the device.
 */
class TestAttemptResult(val item: Item?, val quiz: Quiz?) {

    /** The test; the device keeps only its last attempt. */
    class Item(val id: Int, val name: String, val canRetry: Boolean, val attempts: List<Attempt>?)

    /** An attempt by its number: passed or not, null while it is being checked. */
    class Attempt(val id: Int, val success: Boolean?)
}

/** The questions of a test, in its order, each with the user's answer of the attempt (none when not answered). */
class Quiz(val question: List<Question>?) {

    class Question(
        val content: ProgramMaterialTestQuestion,
        val result: LearningProgramTestUserResult?,
        /** What the question carries: "image" (its picture), "file" (it takes the user's files). */
        val resources: List<Resource>?
    )

    class Resource(val type: String)

    /** The quiz as a test to take: from the first question when resuming is off. */
    fun toQuizContent(disableResume: Boolean): QuizContent = QuizContent(question.orEmpty(), disableResume)

    /** The quiz as answered: every question with the user's answers. */
    fun toModel(isStrictMode: Boolean, durationSeconds: Int): QuizModel =
        QuizModel(question?.map { it.toModel() }, isStrictMode, durationSeconds, startFrom = 0)
}

/** A quiz to take; [disableResume] starts it anew rather than at the first question not answered. */
class QuizContent(val questions: List<Quiz.Question>, val disableResume: Boolean) {

    /** The quiz less the [skipped] questions (by id), from [startFrom], or from the first one not answered when it resumes. */
    fun toModelTest(skipped: List<Int>, isStrictMode: Boolean, startFrom: Int, durationSeconds: Int): QuizModel {
        val shown = questions.filter { it.content.id !in skipped }
        val start = if (disableResume) startFrom else shown.indexOfFirst { it.result == null }.takeIf { it >= 0 } ?: startFrom
        return QuizModel(shown.map { it.toModel() }, isStrictMode, durationSeconds, start)
    }
}

/** The questions as the test screens show them, with a question's time in seconds (0: none) and the first one shown. */
class QuizModel(val questions: List<Question>?, val isStrictMode: Boolean, val durationSeconds: Int, val startFrom: Int) {

    /** A question and the files of its answer; [hasFiles]: it takes the user's files. */
    class Question(val content: CertificationQuestion<*>, val hasFiles: Boolean?, val files: List<MaterialQuestionFile>?)
}

/** The files of an attempt by their id. */
fun List<MaterialQuestionFile>.toFilesRun(): Map<Int, MaterialQuestionFile> = associateBy { it.id }

/** A file the user sent, as a file not on the device (known by its token); none when the answers are not shown. */
fun MaterialQuestionFile.toNotDownloadedFileRun(show: Boolean): FileItem? =
    if (show) FileItem(id, path = "", extension = "", size = size).also { it.token = token } else null

/** The question read-only, as its kind's page draws it, with the user's choices, order, pairs, gaps or open answer. */
private fun Quiz.Question.toModel(): QuizModel.Question {
    val strings = BaseApp.getApplication().assembly.getInstance(LearningProgramStringProvider::class.java)
    val items = ArrayList<Item>()
    content.image?.takeIf { it.hasAnySize() }?.let { items.add(ImagePreview(it)) }
    val correctCount = content.options.count { it.isCorrect }
    if (content.isOpenQuestion) {
        items.add(
            CommentAnswer(
                id = content.id,
                question = content.name,
                hint = strings.commentAnswerHint,
                clearCommentAnswerIsEnabled = true,
                userAnswer = result?.responseText,
                adminComment = result?.comment?.ifEmpty { null },
                isReadOnly = true
            )
        )
    } else if (content.questionType == "select_sequence") {
        content.options.forEachIndexed { index, option ->
            items.add(SequenceAnswer(option.id, option.mcqAnswer, option.imageAnswer, order = index).also {
                it.currentOrder = result?.userAnswers?.indexOf(option.id) ?: -1
            })
        }
    } else {
        content.options.forEach { option ->
            val answer = if (option.imageAnswer != null) ImageAnswer(option.id, option.imageAnswer, option.isCorrect)
            else McqAnswer(option.id, option.mcqAnswer, option.isCorrect)
            answer.isSelected = result?.userAnswers?.contains(option.id) == true
            items.add(answer)
        }
    }
    val question = when (content.questionType) {
        "select_sequence" -> SequenceQuestion(content.id, content.name, strings.sequenceAnswersText, items)
        "select_accordance" -> AccordanceQuestion(
            id = content.id,
            title = content.name,
            image = content.image?.toModel(),
            rightTitle = strings.accordanceAnswersText,
            leftItems = content.options.mapNotNull { option ->
                option.valueId?.let { id ->
                    AccordanceAnswer(id, option.accordanceId ?: 0, option.valueText, option.valueImage?.toModel())
                        .also { it.userAnswerId = result?.userSequence?.get(id) }
                }
            },
            rightItems = content.options.mapNotNull { option ->
                option.accordanceId?.let { AccordanceValue(it, option.accordanceText, option.accordanceImage?.toModel()) }
            },
            recommendation = content.recommendation,
        )
        "select_from_list", "input_gap" -> FillGapQuestion(
            id = content.id,
            title = content.name,
            image = content.image?.toModel(),
            content = emptyList(),
            gaps = content.options.map { option ->
                val given = result?.userAnswersInputGap?.get(option.blankId.orEmpty())
                FillGapQuestion.Gap(
                    blankId = option.blankId.orEmpty(),
                    answer = if (content.questionType == "input_gap") {
                        FillGapQuestion.Gap.Input.Text(
                            value = given?.text.orEmpty(),
                            variants = option.variants.map { FillGapQuestion.Gap.Input.Text.Variant(it.id, it.answer) },
                            ignoreCase = content.ignoreCase
                        )
                    } else {
                        FillGapQuestion.Gap.Input.Choose(
                            variants = option.variants.map { FillGapQuestion.Gap.Input.Choose.Variant(it.id, it.answer, it.correct) },
                            selectedId = given?.id
                        )
                    }
                )
            },
            recommendation = content.recommendation,
        )
        else -> McqQuestion(
            id = content.id,
            title = content.name,
            items = items,
            helperText = when {
                content.isOpenQuestion -> strings.openQuestionText
                correctCount > 1 -> strings.multipleAnswersText
                else -> strings.oneAnswerText
            },
            multiple = correctCount > 1
        )
    }.apply { isShowAnswers = !content.isOpenQuestion }
    return QuizModel.Question(question, resources.orEmpty().any { it.type == "file" }, result?.files)
}

/** The answers grid's settings of a quiz: a review is not timed, so a question's time is 0 (none). */
internal object GridAnswersResources {
    fun questionTimeResourceId(): Int = 0
}

internal val LearningProgramsMaterialTestGridAnswersPresenter.resources: GridAnswersResources
    get() = GridAnswersResources

/** Whether the quiz runs in strict mode, as the presenter says. */
internal val LearningProgramsMaterialTestGridAnswersPresenter.isStrictMode: Boolean
    get() = isStrictMode()

/** The result to show when the screen has no arguments: none names one, so 0, which has none. */
internal val LearningProgramsMaterialTestGridAnswersPresenter.resultId: Int
    get() = arguments?.resultId ?: 0

/**
 * Shows the quiz: its answered questions (the [certificationFiles] the user sent under the answers of their
 * questions), the test's name, and "try again" when the test may be taken again.
 */
internal fun LearningProgramsMaterialTestGridAnswersPresenter.createQuiz(
    quiz: QuizModel,
    result: TestAttemptResult?,
    disableResume: Boolean?,
    certificationFiles: List<FileItem>
) {
    val questions = quiz.questions.orEmpty()
    questions.forEach { question ->
        val ids = question.files.orEmpty().map { it.id }
        question.content.items.filterIsInstance<CommentAnswer>()
            .forEach { answer -> answer.files.addAll(certificationFiles.filter { it.id in ids }) }
    }
    setSettings(
        CertificationSettings(
            questions.map { it.content },
            timeLimitSeconds = quiz.durationSeconds * questions.size,
            isShowAnswers = true
        )
    )
    view.setTitle(result?.item?.name)
    if (result?.item?.canRetry == true && disableResume != true) view.showAgain() else view.hideAgain()
}
