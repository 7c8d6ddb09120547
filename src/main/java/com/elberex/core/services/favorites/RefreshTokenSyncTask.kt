package com.elberex.core.services.favorites

import com.elberex.core.services.synchronization.tasks.Task

/**
 * First step of the full synchronization: gets fresh tokens so the following requests do not
 * fail on an expired one. True when new tokens came.
 */
class RefreshTokenSyncTask : Task<Boolean> {
    override suspend fun run(): Boolean {
        val storage = AuthStorageProvider()
        val refreshToken = storage.refreshToken?.takeIf { it.isNotEmpty() } ?: return false
        val tokens = AuthInteractorProvider().refreshTokens(refreshToken) ?: return false
        storage.accessToken = tokens.accessToken
        storage.refreshToken = tokens.refreshToken
        return true
    }
}
