/*
 * Drives the survey answers screen. It shows a header built from the screen arguments at once,
 * then loads the answers and shows either the header plus the converted questions or the header
 * plus an empty-state row. Question clicks and the reward button check the network first and then
 * navigate through the router; when offline, a connection error is shown instead. On tablets, a
 * new arguments object reloads the screen in place.
 */
package com.elberex.myteam.screens.answers_survey

import com.elberex.myteam.services.dtos.answers.AnswersResponse
import com.elberex.core.data.ComponentData
import com.elberex.core.data.EmptyComponent
import com.elberex.core.data.IsHeaderComponent
import com.elberex.core.data.StringDateComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.providers.ErrorDescProvider
import com.elberex.core.services.repository.runCoroutine
import com.elberex.core.services.time.TimeHandler
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.screens.android.screen.list.ListPresenter
import javax.inject.Inject

internal class SurveyAnswersPresenter @Inject constructor(
    @IsTablet private val isTablet: Boolean,
    private val timeHandler: TimeHandler,
    private val contentIconProvider: ContentIconProvider,
    private val errorDescProvider: ErrorDescProvider
) : ListPresenter<MyTeamAndroidRouter, SurveyAnswersView, SurveyAnswersInteractor, SurveyAnswerArg>() {

    override fun setArguments(arguments: SurveyAnswerArg) {
        // Captured before super replaces it, so the old and new arguments can be compared.
        val oldArguments = this.arguments

        super.setArguments(arguments)

        // SurveyAnswerArg does not override equals, so this compares references: any new instance
        // reloads the screen, even with the same values. The first call, which has no old
        // arguments, is left to viewCreated.
        if (isTablet && oldArguments != null && oldArguments != arguments) {
            if (view.isConstructed()) {
                view.fadeInProgress()
                refresh()
            }
        }
    }

    override fun viewCreated() {
        super.viewCreated()

        refresh()

        if (interactor.canReward(arguments.parentId))
            view.showRewardAction()
        else
            view.hideRewardAction()
    }

    override fun showed() {
        super.showed()

        view.setTitle(arguments.title)
    }

    /**
     * Заполняем список вопросов с ответами
     */
    private fun refresh() {
        view.clearView()

        // Заголовок списка
        val headerData = ComponentData().apply {
            this += TitleComponent(arguments.materialName)

            // A date of 0 or less is left out, so the header then holds only the title and the
            // marker.
            if (arguments.date > 0) {
                val formattedFinishDate = timeHandler.getFormattedDate(arguments.date)
                this += StringDateComponent(formattedFinishDate)
            }

            // This marker makes the adapter choose the header holder for this row.
            this += IsHeaderComponent
        }
        view.showHeader(headerData)

        // Данные для отображения пустого состояния
        val emptyData = ComponentData().apply {
            this += EmptyComponent
        }

        runCoroutine<AnswersResponse> {
            execute {
                interactor.getAnswers(arguments.materialId, arguments.userId, arguments.parentId)
            }

            onStart { view.showProgress() }

            onCompleted { view.hideProgress() }

            // An error and an empty result end in the same list: the header, then one empty-state
            // row, two rows in all.
            onError {
                view.hideProgress()

                view.showEmpty()

                view.showQuestions(listOf(headerData, emptyData))
            }

            onSuccess { response ->
                if (response.questions.isNotEmpty()) {
                    // The header comes first, so question i sits at list position i + 1; with 5
                    // questions the list has 6 rows.
                    view.showQuestions(
                        listOf(headerData) + interactor.convert(response.questions)
                    )

                    view.showContent()
                } else {
                    view.showEmpty()

                    view.showQuestions(listOf(headerData, emptyData))
                }
            }
        }
    }

    /**
     * Нажатие на вопрос
     *
     * @param adapterPosition позиция в списке
     */
    fun onQuestionClick(adapterPosition: Int) {
        // Offline taps open nothing. Online, list position 3 is passed on as question index 2.
        if (interactor.isOnline()) {
            // Вычитаем один, чтобы компенсировать добавление заголовка
            router.startSurveyQuestionDetailsScreen(
                arguments.materialId,
                arguments.userId,
                arguments.parentId,
                adapterPosition.dec()
            )
        } else view.showConnectionError()
    }

    /**
     * Назначение достижения
     */
    fun onFabClick() {
        if (interactor.isOnline())
            router.startFabsScreen(arguments.userId, arguments.parentId)
        else
            view.showConnectionError()
    }

    /**
     * Нажатие на кнопку выхода
     */
    fun onExitBtnCLick() {
        router.back()
    }
}
