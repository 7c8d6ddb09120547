package com.elberex.complain_api.data

import com.elberex.complain_api.usecase.GetComplainListUseCase

/**
 * The user's reports on content: sending one, and the ones already sent on one item's content.
 */
interface ComplainRepository {

    suspend fun addComplain(
        entityType: String,
        entityId: Int,
        commentType: String,
        commentId: Int,
        reasonValue: String,
        reasonText: String
    )

    suspend fun getComplains(type: String, typeId: Int): List<GetComplainListUseCase.Complain>
}
