/*
 * Fetches one employee's answers to one test of a program and turns them into up to three group
 * components. Each group has a title showing its count, a status and the list of its question
 * rows. An API error becomes CodeException, and a missing success part gives an empty list.
 */
package com.elberex.myteam.screens.program_test_answers

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.services.CodeException
import com.elberex.myteam.MyTeamContextService
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.MyTeamStringProvider
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * Loads an employee's answers to a test of a program and groups the questions: wrong, then
 * unanswered, then correct; empty groups are left out.
 */
class ProgramTestAnswersInteractor @Inject constructor(
    private val api: MyTeamApiService,
    private val contextService: MyTeamContextService,
    private val stringProvider: MyTeamStringProvider,
) : Interactor() {

    fun isOnline(): Boolean = contextService.isOnline()

    suspend fun getAnswers(userId: Int, programId: Int, materialId: Int, parentId: ParentId): List<ComponentData> {
        val response = api.getProgramMaterial(userId, programId, materialId, parentId)
        response.error?.let { throw CodeException(it.code, it.message) }
        val questions = response.success?.questions.orEmpty()
        // The pairs fix both the order of the groups and which server status string feeds each
        // StatusMaterial. A question whose status matches none of the three strings is left out of
        // every group.
        return listOf(
            StatusMaterial.FAILURE to "not_correct",
            StatusMaterial.NONE to "no_answer",
            StatusMaterial.SUCCESS to "correct"
        ).mapNotNull { (status, value) ->
            val items = questions.filter { it.status == value }.map { question ->
                ComponentData {
                    +IdComponent(question.id)
                    +TitleComponent(question.question.orEmpty())
                    +StatusComponent(status)
                }
            }
            // For example, two wrong answers, none unanswered and five correct give two groups,
            // titled with counts 2 and 5.
            if (items.isEmpty()) null else ComponentData {
                +TitleComponent(stringProvider.getAnswerStatusName(status, items.size))
                +StatusComponent(status)
                +ListComponent(items)
            }
        }
    }
}
