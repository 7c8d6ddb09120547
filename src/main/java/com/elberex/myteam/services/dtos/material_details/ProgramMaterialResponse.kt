package com.elberex.myteam.services.dtos.material_details

import com.elberex.myteam.services.dtos.answers.QuestionDto

/**
 * One material of a program with the employee's result in it (also the answer of
 * .../learning_program/{program_id}/material/{material_id}, which adds his answers to a test's
 * [questions]).
 */
class ProgramMaterialResponse(
    val id: Int,
    val name: String?,
    val type: String?,
    val status: String?,
    val points: Int?,
    val maxPoints: Int?,
    val questions: List<QuestionDto>? = null,
)
