package com.elberex.myteam.screens.answers_survey

import com.elberex.myteam.data.models.ParentId
import com.elberex.screens.ScreenArguments

/**
 * This is a plain class, so != in the presenter compares instances, not field values.
 */
internal class SurveyAnswerArg(
    val title: String,
    val materialId: Int,

    /**
     * Имя материала
     */
    val materialName: String,

    /**
     * user_id пользователя для которого показываем результат прохождения
     */
    val userId: Int,

    /**
     * Идентификатор руководителя команды
     */
    val parentId: ParentId,

    /**
     * Время последней попытки
     */
    val date: Long
) : ScreenArguments
