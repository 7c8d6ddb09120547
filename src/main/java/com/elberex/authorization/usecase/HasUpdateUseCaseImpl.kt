/*
 * Asks the update API for the latest build for this company and reports whether that build's
 * version is newer than the running app's. Only when the app version is 10.11.0, it also records
 * the remote version and passes that build's image and description to the what's-new controller.
 */
package com.elberex.authorization.usecase

import com.elberex.auth_api.usecase.HasUpdateUseCase
import com.elberex.commonresources.versionMoreThen
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.di.annotations.AppVersion
import com.elberex.core.services.WhatsNewController
import com.elberex.core.toImage
import com.elberex.core.trash.TrashCrutchStorage
import com.elberex.update_api.network.UpdateApiService

class HasUpdateUseCaseImpl(
    @AppVersion private val appVersion: String,
    private val companyIdProvider: CompanyIdProvider,
    private val networkApi: UpdateApiService,
    private val whatsNewController: WhatsNewController,
    private val trashCrutchStorage: TrashCrutchStorage,
) : HasUpdateUseCase() {
    override suspend fun execute(args: Unit): Boolean {
        val dto = networkApi.getLastBuild(
            companyId = companyIdProvider.getBuildCompanyId(),
            isUnitedBuild = companyIdProvider.isUnited()
        )
        // A missing version throws to the caller rather than returning false.
        val dtoBuildVersion = dto.version ?: throw NullPointerException("version is null")

        // Comparing with the stored version means the what's-new text is set once per remote
        // version.
        if (appVersion == "10.11.0" && trashCrutchStorage.getVersionForShowWhatsNew() != dtoBuildVersion) {
            trashCrutchStorage.setVersionForShowWhatsNew(dtoBuildVersion)
            whatsNewController.setWhatsNewText(dto.image?.toImage(), dto.description)
        }
        // The infix comparison puts the remote version on the left, so true means the server has a
        // newer build.
        return dtoBuildVersion versionMoreThen appVersion
    }
}
