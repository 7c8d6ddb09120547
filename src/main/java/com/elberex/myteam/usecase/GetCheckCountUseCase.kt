/*
 * Returns the count of answers that need checking for a parent, taken from the API's checking
 * widget.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.data.user.UserStorage
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.services.MyTeamApiService

class GetCheckCountUseCase(
    val api: MyTeamApiService,
    val userStorage: UserStorage
) : UseCase<ParentId, Int>() {
    override suspend fun execute(parentId: ParentId): Int {
        // A missing success body or a null count both give 0, so a failed or empty response reads
        // as nothing to check.
        return api.getCheckingWidget(parentId).success?.answersCheckRequiredCount ?: 0
    }
}
