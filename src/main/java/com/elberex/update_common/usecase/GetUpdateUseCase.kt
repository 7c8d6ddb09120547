/*
 * Loads the latest build for the configured company and requires it to have a download url and a
 * file size. It then stores the build's what's-new image and description, sets the
 * first-start-after-update flag, and returns the url and size.
 */
package com.elberex.update_common.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.services.WhatsNewController
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.toImage
import com.elberex.update_api.network.UpdateApiService

internal class GetUpdateUseCase(
    private val companyIdProvider: CompanyIdProvider,
    private val networkApi: UpdateApiService,
    private val whatsNewController: WhatsNewController,
    private val authStorage: AuthStorage
) : UseCase<Unit, GetUpdateUseCase.Result>() {

    class Result(
        val url: String,
        val size: Long
    )

    override suspend fun execute(args: Unit): Result {
        val companyId = companyIdProvider.getBuildCompanyId()
        val isUnitedBuild = companyIdProvider.isUnited()
        val build = networkApi.getLastBuild(companyId, isUnitedBuild)
        /**
         * Both null checks run before any storage write, so a build without a url or size leaves
         * the what's-new text and the first-start flag unchanged.
         */
        val url = build.url ?: throw NullPointerException("url is null")
        val size = build.filesize ?: throw NullPointerException("size is null")
        whatsNewController.setWhatsNewText(build.image?.toImage(), build.description)
        authStorage.setFirstStartAfterUpdate(true)
        return Result(url, size)
    }
}
