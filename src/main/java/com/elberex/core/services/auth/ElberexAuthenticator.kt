package com.elberex.core.services.auth

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Answers a 401 by refreshing the tokens once and repeating the request with the new access
 * token; gives up (null) when there is no refresh token, the refresh fails, or the repeated
 * request was refused too.
 */
class ElberexAuthenticator(
    private val authInteractor: AuthInteractor,
    private val authStorage: AuthStorage
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        if (response.priorResponse != null) return null
        synchronized(this) {
            val sentToken = response.request.header(HEADER)?.removePrefix(PREFIX)
            val currentToken = authStorage.accessToken
            // Another request refreshed the tokens in the meantime.
            if (!currentToken.isNullOrEmpty() && currentToken != sentToken) {
                return response.request.newBuilder().header(HEADER, PREFIX + currentToken).build()
            }
            val refreshToken = authStorage.refreshToken
            if (refreshToken.isNullOrEmpty()) return null
            val tokens = authInteractor.refreshTokens(refreshToken) ?: return null
            authStorage.accessToken = tokens.accessToken
            authStorage.refreshToken = tokens.refreshToken
            return response.request.newBuilder().header(HEADER, PREFIX + tokens.accessToken).build()
        }
    }

    companion object {
        const val HEADER = "Authorization"
        const val PREFIX = "Bearer "
    }
}
