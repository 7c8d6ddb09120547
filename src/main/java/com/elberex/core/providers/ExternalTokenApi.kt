package com.elberex.core.providers

import com.elberex.core.data.api.BaseElberexBean
import retrofit2.http.GET

/**
 * A one-time token that lets a company link be opened in the browser as the signed-in user.
 */
interface ExternalTokenApi {

    class ExternalToken(val token: String?)

    @GET("external-token")
    suspend fun getExternalToken(): BaseElberexBean<ExternalToken, Any>
}
