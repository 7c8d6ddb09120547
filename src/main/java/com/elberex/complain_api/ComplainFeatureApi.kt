package com.elberex.complain_api

import com.elberex.complain_api.data.ComplainRepository
import com.elberex.complain_api.dialog.ComplainContentDialog
import com.elberex.complain_api.usecase.GetComplainListUseCase

/**
 * Reporting of user content: the report sheet, and the list of reports already sent.
 */
interface ComplainFeatureApi {

    fun complainDialog(
        entityType: String,
        entityId: Int,
        commentType: String,
        commentId: Int,
        callback: () -> Unit
    ): ComplainContentDialog

    val complainListUseCase: GetComplainListUseCase

    fun getComplainRepository(): ComplainRepository
}
