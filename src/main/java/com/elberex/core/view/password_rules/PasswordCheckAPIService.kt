/*
 * Sends password checks to three Retrofit endpoints, registered as a singleton, and returns
 * PasswordValidationResponse. Each request body is built with the json helper. companyId is read
 * once, when the service is constructed, and is added to the registration and recovery requests.
 * Only validatePassword passes the response through errorChecker; the other two return it
 * unchecked.
 */
package com.elberex.core.view.password_rules

import com.elberex.core.app.BaseApp
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.ErrorChecker
import com.elberex.core.services.MaintenanceException
import com.elberex.core.services.UpdateException
import com.elberex.core.services.configuration.data.PasswordValidationResponse
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.core.utils.json

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.OkHttpClient

@Singleton
class PasswordCheckAPIService @Inject constructor(
    @BaseUrl baseUrl: String,
    okHttpClient: OkHttpClient,
    eventBus: AppEventBus,
    private val errorChecker: ErrorChecker
) : RetrofitInteractorService<IPasswordCheckAPIRetrofit>(
    baseUrl,
    okHttpClient,
    eventBus
) {

    override fun getServiceClass(): Class<IPasswordCheckAPIRetrofit> =
        IPasswordCheckAPIRetrofit::class.java

    /**
     * Resolved during construction, so BaseApp and its assembly must be ready before this service
     * is injected.
     */
    private val companyId: Int = BaseApp.getApplication().assembly.getInstance(CompanyIdProvider::class.java).get()

    @Throws(MaintenanceException::class, UpdateException::class)
    suspend fun validatePassword(password: String): PasswordValidationResponse {
        val body = getRetrofitService().validatePassword(
            json {
                "password" to password
            })
        // Runs before the body is returned, so errors the body reports surface as the declared
        // MaintenanceException or UpdateException.
        errorChecker.checkError(body)
        return body
    }

    suspend fun validateRegistrationPassword(password: String, login: String): PasswordValidationResponse {
        return getRetrofitService().validateRegistrationPassword(json {
            "company_id" to companyId
            "login" to login
            "password" to password
        })
    }

    suspend fun validateRestorePassword(
        type: String,
        preferredType: String,
        login: String,
        code: String,
        password: String
    ) : PasswordValidationResponse {
        return getRetrofitService().validateRecoveryPassword(
            json {
                "type" to type
                "preferred_type" to preferredType
                // The key here is the value of type, not a fixed name. For example, a type of
                // "email" sends the login as "email": login.
                type to login
                "code" to code
                "company_id" to companyId
                "password" to password
            }
        )
    }
}
