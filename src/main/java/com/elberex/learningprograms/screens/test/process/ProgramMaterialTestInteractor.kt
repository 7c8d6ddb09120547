/*
 * Builds the question models for one learning-program material test and turns the user's finished
 * answers into a scored statistic that is stored and sent. getMaterial loads the material, and
 * getQuestions reads its sections and questions from compoundProvider, draws pool subsets, applies
 * shuffles and maps each stored question to a display model by its type string. endSession turns
 * those models back into per-question results and passes them to updateStatus, which scores them
 * against the stored options. It then flags the material, saves the statistic offline, sends it
 * when online and caches it as the last attempt. startTime is fixed when the interactor is built,
 * so one instance should serve one test session.
 */
package com.elberex.learningprograms.screens.test.process

import com.elberex.certification.data.AccordanceQuestion
import com.elberex.certification.data.FillGapQuestion
import com.elberex.certification.data.McqQuestion
import com.elberex.certification.data.Question
import com.elberex.certification.data.SequenceQuestion
import com.elberex.certification.data.answers.AccordanceAnswer
import com.elberex.certification.data.answers.AccordanceValue
import com.elberex.certification.data.answers.Answer
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.data.answers.ImageAnswer
import com.elberex.certification.data.answers.ImagePreview
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.certification.data.answers.SequenceAnswer
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.getModuleConfiguration
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.repository.EmitBuilder
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.SystemExt
import com.elberex.core.toModel
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterialStatistic
import com.elberex.learningprograms.data.db.tables.LearningProgramTestUserResult
import com.elberex.learningprograms.data.db.tables.MaterialQuestionFile
import com.elberex.learningprograms.data.db.tables.ProgramMaterialOfflineStatistic
import com.elberex.learningprograms.services.LearningProgramStringProvider
import com.elberex.learningprograms.services.ProgramMaterialTestSettingsProvider
import com.elberex.learningprograms.services.repo.LastAttemptProgramMaterialTestStatisticProvider
import com.elberex.learningprograms.services.repo.LearningProgramCompoundRepository
import com.elberex.learningprograms.services.repo.LearningProgramsDataRepository
import com.elberex.learningprograms.services.repo.LearningProgramsDatabase
import com.elberex.screens.types.base.interactor.Interactor

/**
 * All collaborators come from the application assembly; those other than the repository and the
 * settings provider are fetched when the interactor is constructed.
 */
class ProgramMaterialTestInteractor : Interactor() {

    private val compoundProvider =
        BaseApp.getApplication().getAssembly().getInstance(LearningProgramsCompoundProvider::class.java)
    private val stringProvider =
        BaseApp.getApplication().getAssembly().getInstance(LearningProgramStringProvider::class.java)
    private val userStorage = BaseApp.getApplication().getAssembly().getInstance(UserStorage::class.java)
    private val lastAttemptProvider =
        BaseApp.getApplication().getAssembly().getInstance(LastAttemptProgramMaterialTestStatisticProvider::class.java)
    /**
     * Captured once at construction and reused by every endSession call, so a reused instance
     * would report a start time from before earlier attempts.
     */
    private val startTime = SystemExt.currentTimeSeconds()
    /**
     * Looked up on first use only, in endSession or reloadProgram; the cast throws if the store
     * returns a repository of another type for this module id.
     */
    private val compoundRepository by lazy {
        BaseApp.getApplication()
            .getAssembly()
            .getInstance(SupportServicesStore::class.java)
            .getRepository(getModuleConfiguration().id) as LearningProgramCompoundRepository
    }
    private val networkStateProvider =
        BaseApp.getApplication().getAssembly().getInstance(NetworkStateProvider::class.java)

    private val customSettingsProvider by lazy {
        BaseApp.getApplication()
            .getAssembly()
            .getInstance(ProgramMaterialTestSettingsProvider::class.java)
    }

    /**
     * Reads the current user from storage on each call, so it follows any user change.
     */
    fun getUserId() = userStorage.getUser().id

    /**
     * Returns null when no material has this id; otherwise the first match gets its customSettings
     * replaced by the global settings merged with its own.
     */
    fun getMaterial(materialId: Int): LearningProgramMaterial? {
        val settings = customSettingsProvider.settings
        return compoundProvider.getMaterialByIds(materialId).firstOrNull()?.also {
            it.customSettings = settings.merge(it.customSettings)
        }
    }

    /**
     * Questions come out grouped by section in section position order, unless the material asks
     * for random question order.
     */
    fun getQuestions(material: LearningProgramMaterial): List<Question<Item>> {
        val sections = compoundProvider.getQuestionSections(material.id).sortedBy { it.position }
        val questions = compoundProvider.getQuestions(material.id).sortedBy { it.position }

        // Only section ids are looked up in this map, so questions whose sectionId matches no
        // section are left out of the test.
        val questionsBySection = questions.groupBy { it.sectionId }
        val materialsBySectionId = sections.map {
            val questionsBySectionId = questionsBySection[it.id] ?: emptyList()
            // Example: a pool section with questionCount 3 and five stored questions yields three
            // of them at random, and a different three on each call.
            return@map if (it.isPool && questionsBySectionId.isNotEmpty()) {
                // A pool whose questionCount is larger than the number of questions stored for
                // that section gives all of them. Empty pools are passed through unchanged.
                questionsBySectionId.shuffled().take(it.questionCount)
            } else {
                questionsBySectionId
            }
        }.flatten()

        // The shuffle runs after flattening, so with random order questions from different
        // sections are mixed and the section order is lost.
        val questionList = if (material.isRandomQuestions) {
            materialsBySectionId.shuffled()
        } else {
            materialsBySectionId
        }

        // The index is unused, so this acts as a plain map over the chosen questions.
        return questionList.mapIndexed { _, question ->
            val items = mutableListOf<Item>()
            val answers = mutableListOf<Answer>()
            // An image is shown only when it reports a size; it goes into items ahead of the
            // answers, so it stays first even when answers are shuffled.
            question.image?.let {
                if (it.hasAnySize()) {
                    items.add(ImagePreview(it))
                }
            }

            // Number of correct options, decides between single and multiple choice
            var correctCount = 0
            // Open questions get only a comment field; their options are not read, so correctCount
            // stays 0.
            if (question.isOpenQuestion) {
                items.add(
                    CommentAnswer(
                        id = question.id,
                        question = question.name,
                        hint = stringProvider.commentAnswerHint,
                        clearCommentAnswerIsEnabled = true,
                        fileUploadIsEnabled = question.fileUploadAllowed,
                        fileUploadRequired = question.fileUploadRequired,
                    ),
                )
            } else {
                question.options.forEachIndexed { index, option ->
                    if (option.isCorrect) {
                        correctCount++
                    }
                    // The answer class is picked by each option's own type, not the question's
                    // type; accordance options yield nothing here because the AccordanceQuestion
                    // below builds its pairs straight from the options.
                    val answer = when (option.type) {
                        "select_image" -> {
                            ImageAnswer(
                                id = option.id,
                                image = option.imageAnswer,
                                isCorrect = option.isCorrect
                            )
                        }

                        "select_sequence" -> {
                            // Order records the option's stored index before any shuffle.
                            // endSession sorts by the place the user put each option at, so the
                            // saved sequence follows the on-screen order.
                            SequenceAnswer(option.id, answer = option.mcqAnswer, image = option.imageAnswer, order = index)
                        }

                        "select_accordance" -> {
                            null
                        }

                        else -> {
                            McqAnswer(option.id, answer = option.mcqAnswer, isCorrect = option.isCorrect)
                        }
                    }
                    // Null answers from accordance options are skipped, so answers can be shorter
                    // than options.
                    answer?.let { answers.add(it) }
                }
            }
            // Only answers are shuffled, never items, so an image preview or comment field keeps
            // its place at the top.
            if (question.isRandomAnswers){
                answers.shuffle()
            }

            // The items and answers lists built above are used only by the sequence branch and the
            // McqQuestion fallback; the other types rebuild their content from question.options.
            when (question.questionType) {
                "select_sequence" -> SequenceQuestion(
                    id = question.id,
                    title = question.name,
                    leftTitle = stringProvider.sequenceAnswersText,
                    items = (items + answers),
                )

                "select_accordance" -> AccordanceQuestion(
                    id = question.id,
                    title = question.name,
                    image = question.image?.toModel(),
                    rightTitle = stringProvider.accordanceAnswersText,
                    leftItems = question.options.mapNotNull { option ->
                        option.valueId?.let { id ->
                            AccordanceAnswer(
                                id = id,
                                userAnswerId = option.accordanceId ?: 0,
                                answer = option.valueText,
                                image = option.valueImage?.toModel()
                            )
                        }
                    },
                    rightItems = question.options.mapNotNull { option ->
                        option.accordanceId?.let { accordanceId ->
                            AccordanceValue(
                                id = accordanceId,
                                value = option.accordanceText,
                                image = option.accordanceImage?.toModel()
                            )
                        }
                    }.shuffled(),
                    recommendation = question.recommendation,
                )

                "select_from_list" -> FillGapQuestion(
                    id = question.id,
                    title = question.name,
                    image = question.image?.toModel(),
                    content = emptyList(),
                    gaps = if (question.isRandomAnswers) {
                        // A missing blankId becomes an empty string, and endSession drops gaps
                        // with an empty blankId, so such gaps are never saved; with random answers
                        // the gap order is shuffled but each gap's variants keep their stored
                        // order.
                        question.options.map { option ->
                            FillGapQuestion.Gap(
                                blankId = (option.blankId ?: ""),
                                answer = FillGapQuestion.Gap.Input.Choose(
                                    variants = option.variants.map {
                                        FillGapQuestion.Gap.Input.Choose.Variant(
                                            id = it.id,
                                            value = it.answer,
                                            isCorrect = it.correct
                                        )
                                    }
                                )
                            )
                        }.shuffled()
                    } else {
                        question.options.map { option ->
                            FillGapQuestion.Gap(
                                blankId = (option.blankId ?: ""),
                                answer = FillGapQuestion.Gap.Input.Choose(
                                    variants = option.variants.map {
                                        FillGapQuestion.Gap.Input.Choose.Variant(
                                            id = it.id,
                                            value = it.answer,
                                            isCorrect = it.correct
                                        )
                                    }
                                )
                            )
                        }
                    },
                    recommendation = question.recommendation,
                )

                "input_gap" -> FillGapQuestion(
                    id = question.id,
                    title = question.name,
                    image = question.image?.toModel(),
                    content = emptyList(),
                    gaps = if (question.isRandomAnswers) {
                        // Text gaps start with an empty value; the variants give the accepted
                        // answers and ignoreCase comes from the question, not the option.
                        question.options.map { option ->
                            FillGapQuestion.Gap(
                                blankId = (option.blankId ?: ""),
                                answer = FillGapQuestion.Gap.Input.Text(
                                    value = "",
                                    variants = option.variants.map {
                                        FillGapQuestion.Gap.Input.Text.Variant(
                                            id = it.id,
                                            value = it.answer
                                        )
                                    },
                                    ignoreCase = question.ignoreCase
                                )
                            )
                        }.shuffled()
                    } else {
                        question.options.map { option ->
                            FillGapQuestion.Gap(
                                blankId = (option.blankId ?: ""),
                                answer = FillGapQuestion.Gap.Input.Text(
                                    value = "",
                                    variants = option.variants.map {
                                        FillGapQuestion.Gap.Input.Text.Variant(
                                            id = it.id,
                                            value = it.answer
                                        )
                                    },
                                    ignoreCase = question.ignoreCase
                                )
                            )
                        }
                    },
                    recommendation = question.recommendation,
                )

                else -> {
                    // Every question type not matched above, including mcq, select_image and open,
                    // ends up as an McqQuestion with the image preview first.
                    val actualItems = (items + answers)

                    // Example: an mcq with two correct options gets multiple = true and the
                    // multiple-answers hint, while one or zero correct options gives a single
                    // choice; an open question, with correctCount 0, is never multiple.
                    McqQuestion(
                        id = question.id,
                        title = question.name,
                        items = actualItems,
                        helperText = when (question.questionType) {
                            "mcq" -> if (correctCount > 1) {
                                stringProvider.multipleAnswersText
                            } else {
                                stringProvider.oneAnswerText
                            }

                            "select_image" -> if (correctCount > 1) {
                                stringProvider.multipleAnswersText
                            } else {
                                stringProvider.oneAnswerText
                            }

                            "open" -> {
                                stringProvider.openQuestionText
                            }

                            else -> {
                                // Types other than mcq, select_image and open show no helper text.
                                null
                            }

                        },
                        multiple = correctCount > 1
                    )
                }
            }
        }
    }

    /**
     * Each question's status is worked out here from question.isCorrect and the attempt count;
     * updateStatus then sets scores, percent, points and the overall status before the statistic
     * is saved.
     */
    suspend fun endSession(attempt: Int, material: LearningProgramMaterial, items: List<Question<*>>):
            LearningProgramMaterialStatistic
    {
        // The statistic takes the material's id and type, so it is tied to the material and not to
        // a separate session id.
        val statistic = LearningProgramMaterialStatistic().also {
            it.id = material.id
            it.type = material.type
            it.attempt = attempt
            it.startTime = startTime
            it.endTime = SystemExt.currentTimeSeconds()
        }
        val results = items.map { question ->
            var message: String? = null
            // Holds the chosen option ids for mcq, image and sequence items, in the order the
            // items are walked.
            val answers = mutableListOf<Int>()
            // Maps each accordance left item id to the right item id the user paired it with, with
            // 0 when no pairing is set.
            val order = mutableMapOf<Int, Int>()
            // Fill-gap answers are keyed by blankId; a later gap with the same blankId overwrites
            // an earlier one.
            val empty = mutableMapOf<String, LearningProgramTestUserResult.FillGapAnswer>()
            var isAnswered = false
            // True whenever the question carries a comment field, whether or not the user wrote
            // anything in it.
            val comment = question.items.any { it is CommentAnswer }
            val files = mutableListOf<MaterialQuestionFile>()
            // Sequence items are re-sorted by the place the user put them at. Items that are not
            // SequenceAnswer have a null key, and sortedBy places null keys first.
            val items = if (question is SequenceQuestion) {
                question.items.sortedBy { (it as? SequenceAnswer)?.position }
            } else {
                // Accordance questions are read from their items and fill-gap questions from their
                // gaps; the other branch is reached only for non-sequence questions.
                when (question) {
                    is AccordanceQuestion -> question.items
                    is FillGapQuestion -> question.gaps
                    else -> question.items
                }
            }
            items.forEachIndexed { index, item ->
                if (item is CommentAnswer) {
                    // Any question with a comment field sends an empty string rather than null
                    // when nothing was written, because the answered branch below overwrites it
                    // only when text was entered.
                    message = ""
                }
                when (item) {
                    is Answer -> {
                        // Items the user did not touch add nothing; isAnswered stays false only if
                        // no item of the question was answered.
                        if (item.isAnswered) {
                            isAnswered = true
                            when (item) {
                                is McqAnswer -> answers.add(item.id)
                                is ImageAnswer -> answers.add(item.id)
                                is SequenceAnswer -> answers.add(item.id)
                                is CommentAnswer -> {
                                    message = item.userAnswerTrimmed
                                    // Attached files without a token are dropped, so only files
                                    // that have one are reported.
                                    files.addAll(item.files.mapNotNull {
                                        val token = it.token ?: return@mapNotNull null
                                        MaterialQuestionFile(
                                            id = it.id,
                                            token = token,
                                            size = it.size
                                        )
                                    })
                                }

                                is AccordanceAnswer -> order[item.id] = item.userAnswerId ?: 0
                                is FillGapQuestion.Gap -> {
                                    // For gaps the question's own answered flag replaces the
                                    // per-item one, so a question with several gaps counts as
                                    // answered only when the question says so.
                                    isAnswered = question.isAnswered
                                    if (question.isAnswered){
                                        // An empty blankId, produced by the null fallback in
                                        // getQuestions, turns into null here and the gap is
                                        // skipped.
                                        val blankId = item.blankId.ifEmpty { null }
                                        if (blankId != null) {
                                            val answer = item.answer
                                            // A choose gap records only the selected variant id; a
                                            // text gap records the typed text and, when one
                                            // exists, the id of the matching variant.
                                            if (answer is FillGapQuestion.Gap.Input.Choose){
                                                empty[blankId] = LearningProgramTestUserResult.FillGapAnswer(
                                                    id = answer.selectedId,
                                                    text = null
                                                )
                                            }else if (answer is FillGapQuestion.Gap.Input.Text){
                                                empty[blankId] = LearningProgramTestUserResult.FillGapAnswer(
                                                    id = answer.selectedVariant?.id,
                                                    text = answer.value
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Example: with attemptsCount 3 a wrong answer on attempt 2 gives in_progress and on
            // attempt 3 gives failure. An answered comment question is always checking, whether or
            // not it is correct.
            val status = if (comment && isAnswered) {
                "checking"
            } else if (isAnswered) {
                if (question.isCorrect) {
                    "completed"
                } else if (!question.isCorrect && attempt < material.attemptsCount) {
                    "in_progress"
                } else if (!question.isCorrect && attempt == material.attemptsCount) {
                    "failure"
                } else {
                    "none"
                }
            } else {
                "none"
            }

            LearningProgramTestUserResult(
                id = question.id,
                userAnswers = answers,
                userSequence = order,
                userAnswersInputGap = empty,
                files = files,
                responseText = message,
                status = status,
                "",
                0
            )
        }.also {
            // Results must be on the statistic before updateStatus runs, because it reads
            // statistic.results.
            statistic.results = it
        }

        // Scoring runs before saving so the stored and sent statistic already carries percent,
        // points and status.
        updateStatus(material, statistic)
        updateWasAttemptImprove(material)
        // The statistic is stored offline first and sent only when connected; any failure is
        // printed and swallowed, so the cache update and return still happen.
        try {
            compoundProvider.addMaterialStatistic(ProgramMaterialOfflineStatistic(statistic))
            if (isOnline()) {
                compoundRepository.sendStatistics()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        lastAttemptProvider.setCacheLastAttempt(statistic)
        return statistic
    }

    /**
     * The loaded database is discarded and the listener gets Unit with the data source, so callers
     * learn only that the reload finished and where the data came from.
     */
    fun reloadProgram(programId: Int, listener: EmitListener<Unit>) {
        compoundRepository
            .getData(
                EmitBuilder<LearningProgramsDatabase>()
                    .onStart { listener.onStart() }
                    .onSuccess { _, source -> listener.onSuccess(Unit, source) }
                    .onError { listener.onError(it) }
                    .onCompleted { listener.onCompleted() }
                    .build(),
                LearningProgramsDataRepository.ID(programId)
            )
    }

    /**
     * Scores each result against the stored question, then sets percent, points and the overall
     * status on the statistic.
     */
    private fun updateStatus(material: LearningProgramMaterial, statistic: LearningProgramMaterialStatistic) {
        var maxScores = 0
        var hasOpenQuestion = false
        val scores = statistic.results.let { results ->
            val questionsMapById = compoundProvider.getQuestions(results.map { it.id }).map { it.id to it }.toMap()
            var scores = 0
            statistic.results.forEach { result ->
                val question = questionsMapById[result.id] ?: return
                // Once an open question is seen the flag stays true.
                if (!hasOpenQuestion) hasOpenQuestion = question.isOpenQuestion
                maxScores += question.score
                val rightAnswers = question
                    .options
                    .map { if (it.isCorrect) it.id else null }
                    .filterNotNull()
                // Sequence, accordance and fill-gap questions score only if endSession marked them
                // completed; the other types need the exact set of correct ids. Example: correct
                // {4, 7} with user {4, 7} scores, while user {4, 7, 9} fails the size check; open
                // questions never score here.
                val isCorrect = when (question.questionType) {
                    "select_sequence", "select_accordance", "select_from_list", "input_gap" -> {
                        result.status == "completed"
                    }

                    else -> {
                        rightAnswers.all { id -> id in result.userAnswers } &&
                            rightAnswers.size == result.userAnswers.size && !question.isOpenQuestion
                    }
                }

                // Wrong answers leave result.scores at whatever the result was built with.
                if (isCorrect) {
                    result.scores = question.score
                    scores += result.scores
                }
            }
            return@let scores
        }

        // Example: 6 of 10 points gives 60; with maxScores 0 the division gives NaN, which toInt
        // turns into 0.
        statistic.percent = (scores.toFloat() / maxScores * 100).toInt()
        // An open question makes the whole test checking once every result reports itself
        // answered; otherwise reaching testBarrier completes it, and falling short gives
        // in_progress while attempts remain and failure after that.
        val status = if (hasOpenQuestion && statistic.results.all { it.isQuestionAnswered() }) {
            "checking"
        } else if (statistic.percent >= material.testBarrier) {
            "completed"
        } else if (statistic.attempt < material.attemptsCount) {
            "in_progress"
        } else if (statistic.percent < material.testBarrier) {
            "failure"
        } else {
            "none"
        }

        // With the fix rating a completed test earns the material's maxPoints and any other status
        // earns 0; every other rating type earns the raw score sum.
        statistic.points = when (material.ratingType) {
            "fix" -> if (status == "completed") material.maxPoints else 0
            else -> scores
        }

        statistic.status = status
    }

    /**
     * Asks storage for the attempt number of this material id.
     */
    fun getCurrentAttempt(id: Int): Int {
        return compoundProvider.getCurrentAttempt(id)
    }

    /**
     * Checked at call time; endSession uses it to decide whether to send statistics right away.
     */
    fun isOnline(): Boolean {
        return networkStateProvider.isConnected()
    }

    /**
     * Sets the flag on the given material object and writes it back to storage, so the change is
     * both in memory and persisted.
     */
    private fun updateWasAttemptImprove(material: LearningProgramMaterial) {
        material.wasAttemptImprove = true
        compoundProvider.updateMaterials(listOf(material))
    }

}
