/*
 * Builds the complaint feature from a network factory. One repository is made with the feature and
 * shared by the list use case, by getComplainRepository and by every dialog's add use case.
 * complainDialog builds a new dialog with a new AddComplainUseCase on each call.
 */
package com.elberex.complain

import com.elberex.complain.data.ComplainRepositoryImpl
import com.elberex.complain.dialog.ComplainContentDialogImpl
import com.elberex.complain.usecase.AddComplainUseCase
import com.elberex.complain.usecase.GetComplainListUseCaseImpl
import com.elberex.complain_api.ComplainFeatureApi
import com.elberex.complain_api.data.ComplainRepository
import com.elberex.complain_api.dialog.ComplainContentDialog
import com.elberex.complain_api.usecase.GetComplainListUseCase
import com.elberex.core.services.network.retrofit.NetworkApiFactory

/**
 * Reporting of user content: one repository for the feature, a new report sheet per call.
 */
class ComplainFeature(factory: NetworkApiFactory) : ComplainFeatureApi {

    private val repository: ComplainRepository = ComplainRepositoryImpl(factory)

    /**
     * The five arguments go into ComplainContentDialog.Arguments unchanged, the callback with
     * them, so the dialog is what runs it.
     */
    override fun complainDialog(
        entityType: String,
        entityId: Int,
        commentType: String,
        commentId: Int,
        callback: () -> Unit
    ): ComplainContentDialog = ComplainContentDialogImpl(
        AddComplainUseCase(repository),
        ComplainContentDialog.Arguments(entityType, entityId, commentType, commentId, callback)
    )

    override val complainListUseCase: GetComplainListUseCase = GetComplainListUseCaseImpl(repository)

    override fun getComplainRepository(): ComplainRepository = repository
}
