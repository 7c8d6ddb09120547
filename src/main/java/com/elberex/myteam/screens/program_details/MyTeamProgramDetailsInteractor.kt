/*
 * Fetches one employee's progress in one learning program through the API and unwraps the answer.
 * An error part becomes CodeException with its code and message, and a missing success part
 * becomes IllegalStateException. The presenter checks isOnline before it calls getProgram.
 */
package com.elberex.myteam.screens.program_details

import com.elberex.core.services.CodeException
import com.elberex.myteam.MyTeamContextService
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.dtos.material_details.ProgramDetailsResponse
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * Loads an employee's progress in a learning program; an error answer throws CodeException.
 */
class MyTeamProgramDetailsInteractor @Inject constructor(
    private val api: MyTeamApiService,
    private val contextService: MyTeamContextService,
) : Interactor() {

    fun isOnline(): Boolean = contextService.isOnline()

    suspend fun getProgram(userId: Int, programId: Int, parentId: ParentId): ProgramDetailsResponse {
        val response = api.getProgramMaterials(userId, programId, parentId)
        // The error is checked first, so an answer that carries both an error and a success part
        // still throws.
        response.error?.let { throw CodeException(it.code, it.message) }
        return response.success ?: throw IllegalStateException("no program")
    }
}
