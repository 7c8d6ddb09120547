/*
 * Turns network DTOs from the team section into UI models: employee list beans, interview question
 * items, answers grouped by status, and ComponentData cards built from typed components.
 * mapUserMaterial, mapMaterial and mapMaterialUser first turn the raw type string into an internal
 * type, then add components for that type. In mapUserMaterial and mapMaterialUser, the
 * StatusComponent list starts with the main status, and splitByStatus groups cards into sections
 * by that first entry. Providers for strings, icons, deadlines and time formatting are looked up
 * from the application assembly on first use; the time handler is injected.
 */
package com.elberex.myteam.services

import com.elberex.attestation.data.InterviewMcqQuestion
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.data.answers.ImageAnswer
import com.elberex.certification.data.answers.ImagePreview
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.common_api.data.network.ResponseDto
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.data.AttemptsComponent
import com.elberex.core.data.CommentComponent
import com.elberex.core.data.Component
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DeadlineTimeComponent
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.ImageOptionsComponent
import com.elberex.core.data.ImageStyleComponent
import com.elberex.core.data.ImageWideErrorResourceComponent
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsNonClickableComponent
import com.elberex.core.data.IsExpandedComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.data.PointsComponent
import com.elberex.core.data.PointsFromMaxPointsComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.ProgressDescriptionComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.StatusStringWithTextComponent
import com.elberex.core.data.StatusWithTextComponent
import com.elberex.core.data.StringDateComponent
import com.elberex.core.data.StringOptionsComponent
import com.elberex.core.data.TimeComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.formatters.TimeFormatter
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.providers.ListLPColorSelector
import com.elberex.core.providers.UserIconProvider
import com.elberex.core.services.synchronization.synchronizer.validation.ReflectiveClassChecker
import com.elberex.core.services.synchronization.synchronizer.validation.Validator
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.toBoolean
import com.elberex.core.toImage
import com.elberex.core.utils.StringUtils
import com.elberex.myteam.data.beans.AnswerStatus
import com.elberex.myteam.data.beans.EmployeeListBean
import com.elberex.myteam.data.beans.EmployeesProgress
import com.elberex.myteam.data.beans.Question
import com.elberex.myteam.services.dtos.answers.AnswersResponse
import com.elberex.myteam.services.dtos.answers.ImageOption
import com.elberex.myteam.services.dtos.answers.QuestionDto
import com.elberex.myteam.services.dtos.answers.StringOption
import com.elberex.myteam.services.dtos.employee_details.EmployeeDetailsMaterialDto
import com.elberex.myteam.services.dtos.employees.EmployeesEmployeeDto
import com.elberex.myteam.services.dtos.material_details.MaterialDetailsEmployeeDto
import com.elberex.myteam.services.dtos.material_details.MaterialDto
import com.elberex.myteam.services.dtos.material_details.UserDto
import com.elberex.myteam.services.dtos.materials.MaterialsMaterialDto
import javax.inject.Inject

/**
 * One instance holds its validators and its provider lookups, so each lookup runs at most once per
 * converter.
 */
class MyTeamConverter @Inject constructor(
    private val timeHandler: ElberexTimeHandler,
) {
    /**
     * Looked up on first access through the lazy delegate. defaultStatusStringProvider reads it
     * during construction, so this lookup runs when the converter is created, not later.
     */
    private val stringProvider by lazy { 
        BaseApp.getApplication().assembly.getInstance(MyTeamStringProvider::class.java) 
    }
    /**
     * Used by getDeadLineStatusComponent, mapMaterial and mapMaterialUser to build the deadline
     * status component.
     */
    private val deadlineProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(DeadlineProvider::class.java)
    }
    /**
     * Passed as the dictionary only in mapMaterial's absolute-deadline branches; the other
     * deadline calls do not pass one.
     */
    private val myTeamDeadlineDictionary by lazy {
        BaseApp.getApplication().assembly.getInstance(MyTeamProgramDetailsDictionary::class.java)
    }
    /**
     * Supplies fallback images per internal type: the wide icons in mapUserMaterial and the white
     * icon in mapMaterial.
     */
    private val contentIconProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(ContentIconProvider::class.java)
    }
    /**
     * Gives the round avatar stubs in mapMaterialUser; the dark one marks the current user.
     */
    private val userIconProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(UserIconProvider::class.java)
    }
    /**
     * One shared selector for mapMaterial's deadline components. The other deadline calls create a
     * new ListLPColorSelector each time.
     */
    private val statusColorSelector = ListLPColorSelector()
    /**
     * Formats test time limits and test durations for TimeComponent.
     */
    private val timeFormatter by lazy { 
        BaseApp.getApplication().assembly.getInstance(TimeFormatter::class.java) 
    }

    /**
     * Raw values of QuestionDto.status that convert compares against; any other value is not
     * placed in a group.
     */
    private val CORRECT = "correct"
    private val NOT_CORRECT = "not_correct"
    private val NO_ANSWER = "no_answer"

    /**
     * Used only by convert. A question that fails the reflective check is skipped and does not
     * appear in any group.
     */
    private val answerValidator = Validator<QuestionDto>().also {
        it.addChecker(ReflectiveClassChecker(QuestionDto::class.java))
    }

    /**
     * Must stay declared after stringProvider. Property initializers run top to bottom, so an
     * earlier position would read the delegate before it is assigned.
     */
    private val defaultStatusStringProvider = MyTeamMaterialsStatusStringProvider(stringProvider)

    /**
     * Разделяет список ComponentData на группы в зависимости от значения [StatusComponent]
     * Каждый элемент ответа будет содержать:
     * [StatusComponent] - статус группы
     * [TitleComponent] - имя группы, строковое представление статуса
     * [ListComponent] - список элементов принадлежащих группе этого статуса
     * @param source Исходный список, например полученный от [mapMaterialUser] или [mapUserMaterial]
     * @param statuses Статусы, которые будут в ответе
     * @param statusStringProvider Провайдер строкового предствавления статусов
     * @param allowEmpty Оставлять группу, даже если список элементов этого статуса пустой
     * */
    fun splitByStatus(
        source: List<ComponentData>,
        statuses: List<StatusMaterial> = listOf(StatusMaterial.NONE, StatusMaterial.FAILURE, StatusMaterial.SUCCESS),
        statusStringProvider: StatusStringProvider = defaultStatusStringProvider,
        allowEmpty: Boolean = true,
        expandable: Boolean = true,
    ): List<ComponentData> {
        // An empty source gives no groups at all, even when allowEmpty would keep empty ones.
        if (source.isEmpty()) return emptyList()

        // The key is the first status in each item's StatusComponent. Items with no
        // StatusComponent, or with an empty status list, get a null key, and the loop below never
        // asks for that key.
        val groupedData: Map<StatusMaterial?, List<ComponentData>> = source.groupBy {
            val statusComponent = it.data[StatusComponent::class.java] as? StatusComponent
            statusComponent?.statusMaterials?.firstOrNull()
        }.toSortedMap(compareBy<StatusMaterial?> { it?.ordinal })

        // Output order and content follow `statuses`, one entry per status. Items whose first
        // status is not in `statuses` are dropped. Example: 2 SUCCESS items and 1 NONE item with
        // the defaults give NONE(1), FAILURE(0), SUCCESS(2); with allowEmpty = false the FAILURE
        // group is left out.
        return statuses.mapNotNull { status ->
            val items = groupedData[status].orEmpty()
            if (allowEmpty || items.isNotEmpty()) ComponentData {
                +StatusComponent(status)
                +TitleComponent(
                    statusStringProvider.getStatusName(status, items.size)
                )
                +ListComponent(items)
                // A list that does not fold its groups gets each one already open.
                if (!expandable) +IsExpandedComponent
            } else null
        }
    }

    /**
     * Called once for each group that is emitted. itemCount is the group's size and can be 0 when
     * allowEmpty is true.
     */
    interface StatusStringProvider {
        fun getStatusName(status: StatusMaterial, itemCount: Int): String
    }

    private val materialsListDtoValidator = Validator<MaterialsMaterialDto>().also {
        it.addChecker(ReflectiveClassChecker(MaterialsMaterialDto::class.java))
    }

    private val materialDetailsEmployeeDtoValidator = Validator<MaterialDetailsEmployeeDto>().also {
        it.addChecker(ReflectiveClassChecker(MaterialDetailsEmployeeDto::class.java))
    }

    /**
     * Used by mapToListEmployeeListBean to skip employee DTOs that fail the reflective check.
     */
    private val employeesListDtoValidator = Validator<EmployeesEmployeeDto>().also {
        it.addChecker(ReflectiveClassChecker(EmployeesEmployeeDto::class.java))
    }

    private val employeeDetailsMaterialDtoValidator = Validator<EmployeeDetailsMaterialDto>().also {
        it.addChecker(ReflectiveClassChecker(EmployeeDetailsMaterialDto::class.java))
    }

    fun mapToListEmployeeListBean(employeesResponse: ResponseDto<List<EmployeesEmployeeDto>>): List<EmployeeListBean> {
        val resultList = mutableListOf<EmployeeListBean>()

        // A null success list gives an empty result. Invalid entries are skipped, and the rest
        // keep their response order.
        employeesResponse.success?.forEach {
            if (employeesListDtoValidator.checkValid(it).isValid) {
                resultList.add(mapToEmployeeListBean(it))
            }
        }

        return resultList
    }

    fun mapToEmployeeListBean(employeeDto: EmployeesEmployeeDto): EmployeeListBean {
        // Every nullable field gets a default: 0 for numbers, an empty string, an empty Image or
        // an empty list. A lastActive of 0 or below leaves lastActiveDate as an empty string
        // through formatDate.
        return EmployeeListBean(
            id = employeeDto.id ?: 0,
            name = employeeDto.name ?: "",
            image = employeeDto.image?.toImage() ?: Image(),
            order = employeeDto.order ?: 0,
            progress = employeeDto.progress?.map { EmployeesProgress(it) } ?: emptyList(),
            lastActiveDate = employeeDto.lastActive?.formatDate() ?: "",
            employeesCount = employeeDto.employeesCount ?: 0,
            isChief = employeeDto.isChief() ?: 0
        )
    }

    /**
    Преобразует ответ со списком вопросов
     */
    fun convertQuestions(response: AnswersResponse): List<InterviewMcqQuestion> {
        // Needs a non-null success list; the !! throws otherwise. Unlike convert, this method
        // validates nothing, so every question becomes an item.
        return response.success!!.map {
            // Items keep a fixed order: the image preview if there is one, then the answers in
            // response order, then the comment block.
            val listForSuccess: MutableList<Item> = mutableListOf()
            if (it.hasImage()) {
                listForSuccess.add(ImagePreview(it.image))
            }

            var hasAnswers = false

            // Answers with an ImageOption become ImageAnswer. All other answers become McqAnswer,
            // with text from answerStr, which is null when the option is not a StringOption. Both
            // start selected exactly when the user chose them.
            it.answers.orEmpty().forEach { answerDto ->
                val answerStr = (answerDto.answer as? StringOption)?.answer
                when (answerDto.answer) {
                    is ImageOption -> {
                        ImageAnswer(
                            answerDto.id,
                            answerDto.answer.image,
                            answerDto.isUserAnswer()
                        )
                            .apply { isSelected = answerDto.isUserAnswer() }
                            .also { image -> listForSuccess.add(image) }
                    }
                    else -> {
                        McqAnswer(
                            answerDto.id,
                            answerStr,
                            answerDto.isUserAnswer()
                        ).apply { isSelected = answerDto.isUserAnswer() }
                            .also { answer -> listForSuccess.add(answer) }
                    }
                }
                // Set after any answer, whatever its kind. The comment block below reads it so it
                // knows whether it stands alone.
                hasAnswers = true
            }

            // The comment block gets the negation of hasAnswers, so its flag is true only for a
            // question with no answer options.
            if (!it.comment.isNullOrEmpty()) {
                listForSuccess.add(
                    CommentAnswer(
                        -1,
                        stringProvider.commentTitle,
                        stringProvider.commentHint,
                        !hasAnswers,
                        it.comment,
                        null,
                        true
                    )
                )
            }
            // A question counts as open only when it has a comment and no answers. As soon as
            // there is any answer, the comment is just an extra item.
            val isOpen = !it.comment.isNullOrEmpty() && it.answers.isNullOrEmpty()
            // Multiple choice needs type "mcq" plus at least one answer. Example: type "mcq" with
            // 3 answers and no comment gives isMultiple = true, isOpen = false, and the
            // multiple-answers label.
            val isMultiple = it.type == "mcq" && !it.answers.isNullOrEmpty()

            InterviewMcqQuestion(
                it.id,
                it.question,
                listForSuccess,
                when {
                    // Open wins over multiple; the one-answer label covers everything else, such
                    // as a non-"mcq" question that has answers.
                    isOpen -> stringProvider.openQuestionText
                    isMultiple -> stringProvider.multipleAnswersText
                    else -> stringProvider.oneAnswerText
                },
                isMultiple,
                isOpen
            )
        }
    }

    /**
    Преобразует ответ по каждому вопросу во внутренний формат
     */
    fun convert(response: AnswersResponse): Map<AnswerStatus, List<Question>> {
        // mutableMapOf keeps insertion order, so the result iterates NO_ANSWER, NOT_CORRECT,
        // CORRECT.
        val mapAnswers = mutableMapOf<AnswerStatus, List<Question>>()

        val noAnswers = mutableListOf<Question>()
        val notCorrect = mutableListOf<Question>()
        val correct = mutableListOf<Question>()

        // Needs a non-null success list. Only valid questions whose status is one of the three
        // strings are placed in a group, and each keeps its response order within the group.
        response.success!!.forEach { question ->
            if (answerValidator.checkValid(question).isValid) {
                when (question.status) {
                    NO_ANSWER -> {
                        noAnswers.add(answerToQuestion(question))
                    }
                    CORRECT -> {
                        correct.add(answerToQuestion(question))
                    }
                    NOT_CORRECT -> {
                        notCorrect.add(answerToQuestion(question))
                    }
                }
            }
        }

        // All three keys are always present, even when their lists are empty, so callers can index
        // the map without null checks.
        mapAnswers[AnswerStatus.NO_ANSWER] = noAnswers
        mapAnswers[AnswerStatus.NOT_CORRECT] = notCorrect
        mapAnswers[AnswerStatus.CORRECT] = correct
        return mapAnswers
    }

    /**
     * Keeps only the id and the question text; answers and comments are not carried over.
     */
    private fun answerToQuestion(it: QuestionDto) = Question(it.id, it.question)

    /**
     * Non-positive values mean there is no date, and this returns null, which callers turn into
     * their own default.
     */
    private fun Int.formatDate(): String? {
        return if (this > 0) timeHandler.getFormattedDate(this.toLong()) else null
    }

    /**
     * TYPE_* values are raw material type strings from the server. Some also serve as internal
     * types after getMaterialType or mapUserMaterial maps them.
     */
    companion object {
        const val TYPE_TEST = "tests"
        const val TYPE_INTERVIEW = "interviews"
        const val TYPE_EVENT = "events"
        const val TYPE_USER = "users"
        const val TYPE_LEARNING_PROGRAM = "learning_programs"

        const val NOT_STARTED = "not_started"
        /**
         * COMPLETED and SUCCESS both map to StatusMaterial.SUCCESS, and FAIL maps to FAILURE, in
         * mapUserMaterial and mapMaterialUser. mapMaterial counts only COMPLETED as finished.
         */
        const val COMPLETED = "completed"
        const val FAIL = "fail"

        const val SUCCESS = "success"
    }

    /**
     * Gives exactly one ComponentData per question, in input order; a question with no usable
     * content still gets a card with just its progress.
     */
    fun mapQuestionsToComponentData(questions: List<QuestionDto>): List<ComponentData> {
        val resultList = ArrayList<ComponentData>(questions.size + 1)
        for (questionIndex in questions.indices) {
            val question = questions[questionIndex]
            // The lists stay null until the user has chosen an answer of that kind, so a question
            // with no user answers gets no options component.
            var stringAnswer: MutableList<String>? = null
            var imageAnswer: MutableList<Image>? = null

            val componentData = ComponentData()
            // The position is 1-based. Example: the second of five questions gets
            // ProgressComponent(2, 5).
            componentData += ProgressComponent(questionIndex + 1, questions.size)

            question.question?.takeIf { it.isNotEmpty() }?.let {
                componentData += TitleComponent(it)
            }

            // A missing comment becomes an empty string, which StringUtils.isEmpty then filters
            // out.
            val comment = question.comment.orEmpty()
            if (!StringUtils.isEmpty(comment)) componentData += CommentComponent(comment)

            question.answers?.let { answers ->
                answers.forEach { answer ->
                    if (!answer.isUserAnswer()) return@forEach
                    when (val option = answer.answer) {
                        is StringOption -> {
                            if (stringAnswer == null) stringAnswer = ArrayList()
                            stringAnswer?.add(option.answer)
                        }
                        is ImageOption -> {
                            if (imageAnswer == null) imageAnswer = ArrayList()
                            imageAnswer?.add(option.image)
                        }
                    }
                }

                // When the user chose both string and image options, only the string options are
                // shown; images are used only when no string option was chosen.
                if (stringAnswer != null) {
                    componentData += StringOptionsComponent(stringAnswer!!)
                } else if (imageAnswer != null) {
                    componentData += ImageOptionsComponent(imageAnswer!!)
                }
            }
            resultList += componentData
        }
        return resultList
    }

    /**
     * Returns null when the type is missing or not one of the six known raw types, so callers must
     * skip such materials.
     */
    fun mapUserMaterial(material: EmployeeDetailsMaterialDto): ComponentData? {
        val type =  material.type ?: return null
        // Turns the raw type into an internal type. "learning_track" becomes "trajectory" and
        // "users" becomes "team". "team" has no branch in the type switch below, so it gets only
        // the shared components.
        val dtoType = when (type) {
            TYPE_INTERVIEW -> TYPE_INTERVIEW
            TYPE_EVENT -> TYPE_EVENT
            "learning_program" -> TYPE_LEARNING_PROGRAM
            "learning_track" -> "trajectory"
            TYPE_TEST -> TYPE_TEST
            TYPE_USER -> "team"
            else -> return null
        }

        val dtoStatus = material.progress?.status
        // A missing progress or status counts as NONE. For example, "completed" and "success" both
        // give SUCCESS.
        val status =  when (dtoStatus) {
            COMPLETED, SUCCESS -> StatusMaterial.SUCCESS
            FAIL -> StatusMaterial.FAILURE
            else -> StatusMaterial.NONE
        }
        // The main status always comes first. Tests under check add ON_CHECKING after it, and
        // splitByStatus groups by the first entry, so such tests stay in their main group.
        val statusList = mutableListOf(status)

        return ComponentData {
            +IdComponent(material.id)
            +DescriptionComponent(material.name.orEmpty())
            +TypeStringComponent(dtoType)
            +ModuleComponent(material.moduleId, material.moduleName.orEmpty())
            +ImageWideErrorResourceComponent(
                material.imageWide ?: material.image,
                contentIconProvider.getIconWide(dtoType)
            )
            +OrderComponent(material.order)

            // Only finished materials (SUCCESS or FAILURE) count as loaded; the test and interview
            // branches make unloaded cards non-clickable.
            val isLoaded = status in arrayOf(StatusMaterial.SUCCESS, StatusMaterial.FAILURE)

            when (dtoType) {
                //Тренды
                "trajectory" -> {
                    +ImageWideErrorResourceComponent(
                        material.imageWide,
                        contentIconProvider.getIconWide("trajectory")
                    )
                    // The percent becomes a float out of 100, and its description uses the
                    // truncated integer. Example: 66.7 gives ProgressComponent(66.7, 100) and the
                    // text for 66.
                    material.progress?.let { progress ->
                        val p = progress.percent?.toFloat() ?: 0F
                        +ProgressComponent(p, 100F)
                        +ProgressDescriptionComponent(
                            stringProvider.getStringWithPercent(p.toInt())
                        )
                        // Both deadline helpers use the same order of precedence, so the deadline
                        // time and its status always refer to the same source.
                        getDeadLineComponent(material)?.let { component -> this += component }
                        getDeadLineStatusComponent(material)?.let { component -> this += component }
                    }
                    +ProgressComponent(
                        material.progress?.percent?.toFloat() ?: 0F,
                        100F
                    )
                }
                //События
                TYPE_EVENT -> {
                    // Event cards with event progress are always non-clickable, whatever their
                    // status.
                    material.progress?.eventProgress?.let { progress ->
                        +ProgressDescriptionComponent(
                            stringProvider.getEventStatusDescription(
                                progress.userStatus
                            )
                        )
                        +IsNonClickableComponent
                    }
                }
                //Тесты
                TYPE_TEST -> {
                    +ImageWideErrorResourceComponent(
                        material.imageWide,
                        contentIconProvider.getIconWide(TYPE_TEST)
                    )
                    // Every component in this branch, including the non-clickable flag, is added
                    // only when test progress is present.
                    material.progress?.testProgress?.let { progress ->
                        +AttemptsComponent(
                            progress.currentTurn,
                            progress.turnsCount
                        )
                        if (progress.isChecked.toBoolean()) +IsCheckedComponent
                        if (progress.isChecking.toBoolean()) {
                            // Marks the card as under check in addition to its main status and
                            // replaces the attempts text with the checking text.
                            statusList.add(StatusMaterial.ON_CHECKING)
                            +ProgressDescriptionComponent(
                                stringProvider.getCheckingDescription()
                            )
                        } else {
                            +ProgressDescriptionComponent(
                                stringProvider.getTestDescription(
                                    progress.currentTurn,
                                    progress.turnsCount
                                )
                            )
                        }
                        // Non-positive durations and dates are treated as missing, so no empty
                        // time or date component is shown.
                        progress.testTime.takeIf { time -> time > 0 }?.let { time ->
                            +TimeComponent(timeFormatter.formatTimerTest(time))
                        }
                        // The completion date feeds both the readable date text and the raw
                        // timestamp.
                        progress.completeDate.takeIf { time -> time > 0 }
                            ?.let { previousAttemptDate ->
                                +StringDateComponent(
                                    stringProvider.getDateBestAttempt(previousAttemptDate.toLong())
                                )
                                +TimestampComponent(previousAttemptDate.toLong())
                            }
                        if (!isLoaded) +IsNonClickableComponent
                    }
                }
                //Интервью
                TYPE_INTERVIEW -> {
                    +ImageWideErrorResourceComponent(
                        material.imageWide,
                        contentIconProvider.getIconWide(TYPE_INTERVIEW)
                    )
                    // The completion timestamp is added only when positive; the description comes
                    // from the question counts.
                    material.progress?.interviewProgress?.let { progress ->
                        progress.completeDate.takeIf { time -> time > 0 }
                            ?.let { completeDate -> +TimestampComponent(completeDate.toLong()) }
                        val progressDesc =
                            stringProvider.getInterviewDescription(progress.questions)
                        +ProgressDescriptionComponent(progressDesc)
                        if (!isLoaded) +IsNonClickableComponent
                    }
                }
                //Траектории обучения
                TYPE_LEARNING_PROGRAM -> {
                    +ImageWideErrorResourceComponent(
                        material.imageWide,
                        contentIconProvider.getIconWide(TYPE_LEARNING_PROGRAM)
                    )
                    // Same progress and deadline handling as the trajectory branch, but with the
                    // learning program's wide icon.
                    material.progress?.let { progress ->
                        val p = progress.percent?.toFloat() ?: 0F
                        +ProgressComponent(p, 100F)
                        +ProgressDescriptionComponent(stringProvider.getStringWithPercent(p.toInt()))
                        getDeadLineComponent(material)?.let { component -> this += component }
                        getDeadLineStatusComponent(material)?.let { component -> this += component }
                    }
                    +ProgressComponent(material.progress?.percent?.toFloat() ?: 0F, 100F)
                }
            }
            +StatusComponent(statusList)
        }
    }

    /**
     * The material's own deadline time wins when it is positive. Otherwise a positive
     * deadlineForPassingAt is used, and if neither applies there is no component. A missing
     * notification time or end time is passed as 0.
     */
    private fun getDeadLineStatusComponent(material: EmployeeDetailsMaterialDto): Component? {
        val statusDeadline: Component?
        when {
            // The takeIf expression is non-null only when time is present and positive, which
            // makes the !! below safe to evaluate.
            material.deadline?.time.takeIf { time -> time != null && time > 0 } != null -> {
                statusDeadline = deadlineProvider.getComponent(
                    material.deadline!!.time!!,
                    material.deadline?.notificationTime ?: 0L,
                    material.progress?.endTime ?: 0L,
                    colorSelector = ListLPColorSelector()
                )
            }
            // Example: deadline.time = 0 and deadlineForPassingAt = 500 select this branch, with
            // deadline 500.
            material.deadlineForPassingAt.takeIf { time -> time != null && time > 0 } != null -> {
                statusDeadline = deadlineProvider.getComponent(
                    material.deadlineForPassingAt!!,
                    material.deadlineForPassingNoticeForTime ?: 0L,
                    material.progress?.endTime ?: 0L,
                    colorSelector = ListLPColorSelector()
                )
            }
            else -> return null
        }
        return statusDeadline
    }

    /**
     * Mirrors the precedence of getDeadLineStatusComponent, so the raw deadline time matches the
     * one that drives the status.
     */
    private fun getDeadLineComponent(material: EmployeeDetailsMaterialDto): DeadlineTimeComponent? {
        val deadLineComponent: DeadlineTimeComponent?
        when {
            material.deadline?.time.takeIf { time -> time != null && time > 0 } != null -> {
                deadLineComponent = DeadlineTimeComponent(material.deadline!!.time!!)
            }
            material.deadlineForPassingAt.takeIf { time -> time != null && time > 0 } != null -> {
                deadLineComponent =
                    DeadlineTimeComponent(material.deadlineForPassingAt!!)
            }
            else -> return null
        }
        return deadLineComponent
    }

    /**
     * Builds the summary card for one material across its assigned users. Unlike mapUserMaterial,
     * unknown types still give a card, with type "".
     */
    fun mapMaterial(
        material: MaterialDto,
        users: List<UserDto>,
    ): ComponentData {
        val materialType = getMaterialType(material.type)
        // Only the raw "completed" status counts here; "success" does not.
        val completeUsers = users.count { it.progress?.status == COMPLETED }

        // An image is added only if it has some size; the white icon for the type is always added
        // as the error fallback.
        return ComponentData {
            +IdComponent(material.id)
            +TitleComponent(material.name)
            (material.imageWide ?: material.image)
                ?.takeIf { img -> img.hasAnySize() }
                ?.let { img -> +ImageComponent(img) }
            +ImageErrorComponent(contentIconProvider.getIconWhite(materialType))
            +TypeStringComponent(materialType)

            when (materialType) {
                //Траектории профессии
                "trajectory" -> {
                    // Track cards show completed users out of all users, for example 3 of 5, and
                    // skip everything below when learningTrack is null.
                    material.learningTrack?.let { track ->
                        val activeUsers = users.size
                        +PointsFromMaxPointsComponent(completeUsers, activeUsers)

                        +DeadlineTimeComponent(track.deadline?.time ?: 0L)
                        // A second DeadlineTimeComponent with the real time follows the one that
                        // falls back to 0, and only when that time is positive.
                        track.deadline?.time.takeIf { time -> time != null && time > 0 }?.let {
                            +DeadlineTimeComponent(track.deadline!!.time!!)
                            // Adds the overdue, approaching and notification-approaching counters;
                            // any non-zero total means some user needs attention.
                            val isApproachingOrOverdue = ((track.deadlineCompletion?.overdue ?: 0) +
                                    (track.deadlineCompletion?.approaching ?: 0) +
                                    (track.deadlineCompletion?.notificationApproaching ?: 0)
                                    ) > 0

                            // Absolute deadlines get a deadline status component; any other type
                            // gets a "need_pass" status with the number of days until the
                            // deadline.
                            when (track.deadline!!.type) {
                                "absolute" -> {
                                    // If anyone needs attention or not all users have completed,
                                    // the progress time is 0. Example: 5 users, 5 completed and
                                    // all counters 0 take the else branch, which passes a progress
                                    // time one less than the deadline.
                                    if (isApproachingOrOverdue ||
                                        completeUsers != activeUsers
                                    ) {
                                        +deadlineProvider.getComponent(
                                            deadline = track.deadline!!.time!!,
                                            notificationMinDeadline = track.deadline!!.notificationTime ?: 0L,
                                            progressTime = 0L,
                                            dictionary = myTeamDeadlineDictionary,
                                            colorSelector = statusColorSelector
                                        )
                                    } else {
                                        +deadlineProvider.getComponent(
                                            deadline = track.deadline!!.time!!,
                                            notificationMinDeadline = track.deadline!!.notificationTime ?: 0L,
                                            progressTime = track.deadline!!.time!! - 1,
                                            dictionary = myTeamDeadlineDictionary,
                                            colorSelector = statusColorSelector
                                        )
                                    }
                                }
                                else -> {
                                    +StatusStringWithTextComponent(
                                        "need_pass",
                                        stringProvider.getPassByDeadline(
                                            timeHandler.getRelativeCountDays(track.deadline!!.time!!)
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
                //Курсы
                TYPE_LEARNING_PROGRAM -> {
                    // Same rules as the track branch, applied to learningProgram and its deadline.
                    material.learningProgram?.let { loProgram ->
                        val activeUsers = users.size
                        +PointsFromMaxPointsComponent(completeUsers, activeUsers)

                        +DeadlineTimeComponent(loProgram.deadline?.time ?: 0L)
                        loProgram.deadline?.time.takeIf { time -> time != null && time > 0 }?.let {
                            +DeadlineTimeComponent(loProgram.deadline!!.time!!)

                            val isApproachingOrOverdue = ((loProgram.deadlineCompletion?.overdue ?: 0) +
                                    (loProgram.deadlineCompletion?.approaching ?: 0) +
                                    (loProgram.deadlineCompletion?.notificationApproaching ?: 0)
                                    ) > 0

                            when (loProgram.deadline!!.type) {
                                "absolute" -> {
                                    if (isApproachingOrOverdue ||
                                        completeUsers != activeUsers
                                    ) {
                                        +deadlineProvider.getComponent(
                                            deadline = loProgram.deadline!!.time!!,
                                            notificationMinDeadline = loProgram.deadline!!.notificationTime ?: 0L,
                                            progressTime = 0L,
                                            dictionary = myTeamDeadlineDictionary,
                                            colorSelector = statusColorSelector
                                        )
                                    } else {
                                        +deadlineProvider.getComponent(
                                            deadline = loProgram.deadline!!.time!!,
                                            notificationMinDeadline = loProgram.deadline!!.notificationTime ?: 0L,
                                            progressTime = loProgram.deadline!!.time!! - 1,
                                            dictionary = myTeamDeadlineDictionary,
                                            colorSelector = statusColorSelector
                                        )
                                    }
                                }
                                else -> {
                                    +StatusStringWithTextComponent(
                                        "need_pass",
                                        stringProvider.getPassByDeadline(
                                            timeHandler.getRelativeCountDays(loProgram.deadline!!.time!!)
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
                //Тесты
                TYPE_TEST -> {
                    // Attempts are shown as turnsCount of turnsCount, because this summary has no
                    // per-user attempt.
                    material.test?.let { test ->
                        +PointsComponent(test.scores)
                        +TimeComponent(
                            timeFormatter.formatTimerTest(test.timeLimit)
                        )
                        +AttemptsComponent(test.turnsCount, test.turnsCount)
                    }
                }
                //События
                TYPE_EVENT -> {
                    // The start date is shown only when positive.
                    material.event?.let { event ->
                        if (event.startDate > 0) {
                            +StringDateComponent(stringProvider.getEventStartDate(event.startDate))
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one user's row for a material. When currentUserId matches the user's id, the dark
     * avatar stub is used; the default -1 is intended to match no user.
     */
    fun mapMaterialUser(
        material: MaterialDto,
        user: UserDto,
        currentUserId: Int = -1,
    ): ComponentData {
        val materialType = getMaterialType(material.type)

        val dtoStatus = user.progress?.status
        // Same status mapping as mapUserMaterial, applied to the user's own progress.
        val status = when (dtoStatus) {
            COMPLETED, SUCCESS -> StatusMaterial.SUCCESS
            FAIL -> StatusMaterial.FAILURE
            else -> StatusMaterial.NONE
        }
        val statusList = mutableListOf(status)

        return ComponentData {
            +IdComponent(user.id)
            +TitleComponent(user.name)
            user.image?.let { uri -> +ImageComponent(uri) }
            val icon = if (currentUserId == user.id) {
                userIconProvider.getUserCircleDarkStub()
            } else {
                userIconProvider.getUserCircleStub()
            }
            +ImageErrorComponent(icon)
            +ImageStyleComponent(1)

            +OrderComponent(user.order)

            // Any status other than NONE counts as finished; the test and interview branches make
            // unfinished rows non-clickable.
            val isAlreadyFinished = status != StatusMaterial.NONE

            when (materialType) {
                //Тренды
                "trajectory" -> {
                    user.progress?.let { progress ->
                        val p  = progress.percent?.toFloat() ?: 0F
                        +ProgressComponent(p, 100F)
                        +DescriptionComponent(stringProvider.getStringWithPercent(p.toInt()))
                        // The raw deadline time comes from the material's track, while the status
                        // component uses the user's own deadlineAt and end time. Both are added
                        // only when deadlineAt is positive.
                        if (user.deadlineAt > 0) {
                            this += DeadlineTimeComponent(material.learningTrack?.deadline?.time ?: 0L)
                            this += deadlineProvider.getComponent(
                                deadline = user.deadlineAt,
                                notificationMinDeadline = material.learningTrack?.deadline?.notificationTime ?: 0L,
                                progressTime = progress.endTime ?: 0L,
                                colorSelector = ListLPColorSelector()
                            )
                        }
                    }
                }
                //Курсы
                TYPE_LEARNING_PROGRAM -> {
                    user.progress?.let { progress ->
                        val p  = progress.percent?.toFloat() ?: 0F
                        +ProgressComponent(p, 100F)
                        +DescriptionComponent(stringProvider.getStringWithPercent(p.toInt()))

                        // Same deadline handling as the trajectory branch, using the learning
                        // program's deadline for the raw time.
                        if (user.deadlineAt > 0) {
                            this += DeadlineTimeComponent(material.learningProgram?.deadline?.time ?: 0L)
                            this += deadlineProvider.getComponent(
                                deadline = user.deadlineAt,
                                notificationMinDeadline = material.learningProgram?.deadline?.notificationTime ?: 0L,
                                progressTime = progress.endTime ?: 0L,
                                colorSelector = ListLPColorSelector()
                            )
                        }
                    }
                }
                //События
                TYPE_EVENT -> {
                    // Event rows with event progress are always non-clickable.
                    user.progress?.event?.let { event ->
                        +DescriptionComponent(
                            stringProvider.getEventStatusDescription(
                                event.userStatus
                            )
                        )
                        +IsNonClickableComponent
                    }
                }
                //Тесты
                TYPE_TEST -> {
                    user.progress?.test?.let { test ->
                        +AttemptsComponent(
                            test.currentTurn,
                            test.turnsCount
                        )
                        if (test.isChecked.toBoolean()) +IsCheckedComponent
                        if (test.isChecking.toBoolean()) {
                            // ON_CHECKING follows the main status, as in mapUserMaterial, so
                            // grouping still uses the main status.
                            statusList += StatusMaterial.ON_CHECKING
                            +DescriptionComponent(stringProvider.getCheckingDescription())
                        } else {
                            +DescriptionComponent(
                                stringProvider.getTestDescription(
                                    test.currentTurn,
                                    test.turnsCount
                                )
                            )
                        }
                        // The time limit comes from the material's test, not from the user's
                        // progress, and appears only when positive.
                        val testTime = material.test
                            ?.timeLimit
                            ?.takeIf { time -> time > 0 }
                        testTime?.let { time -> +TimeComponent(timeFormatter.formatTimerTest(time)) }
                        // The readable date appears only for a positive completion date, but the
                        // timestamp and the percent progress are always added.
                        test.completeDate
                            .takeIf { time -> time > 0 }
                            ?.let { completeDate ->
                                +StringDateComponent(timeHandler.getFormattedDate(completeDate))
                            }
                        +TimestampComponent(test.completeDate)
                        +ProgressComponent(test.percent, 100f)
                        if (!isAlreadyFinished) +IsNonClickableComponent
                    }
                }
                //Интервью
                TYPE_INTERVIEW -> {
                    user.progress?.interview?.let { interview ->
                        +TimestampComponent(interview.completeDate)
                        val progressDesc =
                            stringProvider.getInterviewDescription(interview.questions)
                        +DescriptionComponent(progressDesc)
                    }
                    // Sits outside the interview block, so an unfinished row is non-clickable even
                    // when it has no interview progress.
                    if (!isAlreadyFinished) +IsNonClickableComponent
                }
            }
            +StatusComponent(statusList)
        }
    }

    /**
     * Unknown raw types map to "", which matches no branch in mapMaterial or mapMaterialUser, so
     * those cards keep only their shared components.
     */
    fun getMaterialType(dtoType: String): String = when (dtoType) {
        TYPE_INTERVIEW -> TYPE_INTERVIEW
        TYPE_EVENT -> TYPE_EVENT
        "learning_program" -> TYPE_LEARNING_PROGRAM
        "learning_track" -> "trajectory"
        "tasks" -> "task"
        TYPE_TEST -> TYPE_TEST
        else -> ""
    }
}
