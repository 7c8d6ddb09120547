package com.elberex.deeplink.usecase

import android.net.Uri
import com.elberex.common.features.configuration.configuration_api.data.repository.DomainRepository
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.services.auth.AuthStorage
import com.elberex.deeplink_api.data.CompanyIdInfoModel
import com.elberex.deeplink_api.usecase.ConflictCompanyIdThrowable
import com.elberex.deeplink_api.usecase.GetCompanyIdUseCase
import com.elberex.deeplink_api.usecase.NoCompanyIdThrowable

/**
 * A single-company build always starts with its own company. The united build starts with the
 * current company (the last one signed in to); a link to a saved portal of another company is a
 * conflict the user resolves, a link to a saved portal with no current company picks it.
 */
internal class GetCompanyIdUseCaseImpl(
    private val companyIdProvider: CompanyIdProvider,
    private val authStorage: AuthStorage,
    private val domainRepository: DomainRepository
) : GetCompanyIdUseCase() {

    override suspend fun execute(args: String?): CompanyIdInfoModel {
        if (!companyIdProvider.isUnited()) {
            return CompanyIdInfoModel(companyIdProvider.getBuildCompanyId(), false)
        }
        val current = companyIdProvider.get().takeIf { it > 0 } ?: authStorage.currentCompanyId.takeIf { it > 0 }
        val host = args?.let { Uri.parse(it).host }
        val linked = host?.let { name -> domainRepository.getList().firstOrNull { it.name == name }?.id }
        return when {
            linked != null && current != null && linked != current -> throw ConflictCompanyIdThrowable(current, linked)
            current != null -> CompanyIdInfoModel(current, true)
            linked != null -> CompanyIdInfoModel(linked, true)
            else -> throw NoCompanyIdThrowable()
        }
    }
}
