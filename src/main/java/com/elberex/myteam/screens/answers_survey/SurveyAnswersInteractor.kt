/*
 * Gives the survey answers presenter its data and checks: network state, the answers request for
 * one survey, user and team head, conversion of question DTOs into list rows, and whether rewards
 * may be granted. Each method delegates to one or two injected services.
 */
package com.elberex.myteam.screens.answers_survey

import com.elberex.core.data.ComponentData
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.MyTeamConverter
import com.elberex.myteam.services.dtos.answers.AnswersResponse
import com.elberex.myteam.services.dtos.answers.QuestionDto
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * canReward needs both the achievements module to be available and the head to be a
 * ParentId.Manager; any other ParentId kind gives false even when the module is on.
 */
internal class SurveyAnswersInteractor @Inject constructor(
    private val teamApiService: MyTeamApiService,
    private val teamConverter: MyTeamConverter,
    private val networkStateProvider: NetworkStateProvider,
    private val moduleAvailabilityProvider: ModuleAvailabilityProvider
) : Interactor() {

    /**
     * Проверка подключения
     */
    fun isOnline(): Boolean = networkStateProvider.isConnected()

    /**
     * Получаем список вопросов с ответами
     */
    suspend fun getAnswers(surveyId: Int, userId: Int, parentId: ParentId): AnswersResponse =
        teamApiService.getSurveyAnswersList(surveyId, userId, parentId)

    /**
     * Конвертируем список вопросов
     */
    fun convert(question: List<QuestionDto>): List<ComponentData> =
        teamConverter.mapQuestionsToComponentData(question).toMutableList()

    /**
     * Можно ли назначать достижения
     */
    fun canReward(managerId: ParentId): Boolean =
        moduleAvailabilityProvider.isModuleAvailable("achievements") && managerId is ParentId.Manager
}
