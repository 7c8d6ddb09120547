/*
 * Clears the auth storage, drops profile data and stops the video conference, in that order. If a
 * step throws, the later steps do not run.
 */
package com.elberex.authorization.usecase

import com.elberex.core.services.auth.AuthStorage
import com.elberex.auth_api.usecase.LogoutUseCase
import com.elberex.conference_api.VideoConferenceProvider
import com.elberex.core.data.db.ProfileDataProvider

internal class LogoutUseCaseImpl(
    private val authStorage: AuthStorage,
    private val profileProvider: ProfileDataProvider,
    private val videoConferenceProvider: VideoConferenceProvider,
) : LogoutUseCase() {
    override suspend fun execute(args: Unit) {
        authStorage.clear()
        profileProvider.dropData()
        videoConferenceProvider.getVideoConference().stopWork()
    }
}
