/*
 * Holds the ids used to load one user's survey answers and which question opens first.
 */
package com.elberex.myteam.screens.answers_survey_details

import com.elberex.myteam.data.models.ParentId
import com.elberex.screens.ScreenArguments

class SurveyAnswerDetailsArg(
    val materialId: Int,
    val userId: Int,
    val parentId: ParentId,
    val selected: Int
) : ScreenArguments
