/*
 * Wraps a Retrofit auth API behind suspend functions, turning plain Kotlin arguments into the JSON
 * request bodies each endpoint takes. Most methods build a body with Gson's JsonObject or the json
 * helper and return the response as is, so the caller inspects its error. Only getLicense and
 * getRootGroups check errors here: the first throws CodeException, and the second passes the
 * response through ErrorChecker. Error payloads are parsed by the Gson builder set up in
 * createGson.
 */
package com.elberex.authorization.services

import com.elberex.authorization.data.AuthUriDto
import com.elberex.authorization.data.FormAvailableAnswersResponse
import com.elberex.authorization.data.LicenseBean
import com.elberex.authorization.data.VerifyBean
import com.elberex.authorization.data.VerifyCodeBean
import com.elberex.authorization.data.requests.FormRequestBean
import com.elberex.authorization.data.requests.GroupRoute
import com.elberex.authorization.data.requests.GroupsDto
import com.elberex.authorization.data.requests.LoginRequestBean
import com.elberex.authorization.data.requests.VerifyRequestBean
import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.api.BaseMetaElberexBean
import com.elberex.core.data.api.ErrorBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.CodeException
import com.elberex.core.services.ErrorChecker
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.core.utils.json
import com.elberex.core.utils.toJsonArray
import com.elberex.core.utils.toJsonObject
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import javax.inject.Inject
import okhttp3.OkHttpClient

class AuthRetrofitInteractorService @Inject constructor(
    @BaseUrl baseUrl: String,
    eventBus: AppEventBus,
    client: OkHttpClient
) : RetrofitInteractorService<AuthRetrofitInterface>(baseUrl, client, eventBus) {
    /**
     * Resolved from the application assembly when the service is constructed, so the application
     * must already be set up by then.
     */
    private val errorChecker: ErrorChecker =
        BaseApp.getApplication().assembly.getInstance(ErrorChecker::class.java)

    suspend fun getLicense(): LicenseBean {
        // Unwraps the response: a present error becomes a CodeException with the server's code and
        // message, and otherwise success is returned.
        return retrofitService.getLicense().run {
            error?.let { throw CodeException(it.code, it.message) }
            success
        }
    }

    /**
     * Like most wrappers here, returns the raw response, so errors are left to the caller.
     */
    suspend fun form() = retrofitService.form()

    suspend fun getOAuthUri(id: Int, uri: String) =
        retrofitService.getOAuthUri(id, uri)

    /**
     * The password goes in the body under the key "pass", not "password".
     */
    suspend fun loginPassword(login: String, password: String, companyId: Int) = retrofitService
        .loginPassword(
            json {
                to("company_id", companyId)
                to("login", login)
                to("pass", password)
            }
        )

    suspend fun oAuth2(map: Map<String, Any?>) =
        retrofitService.oAuth2(map.toJsonObject())

    suspend fun acceptLicense() = retrofitService.acceptLicense()

    /**
     * Only the type-keyed login field changes between recovery flows.
     */
    suspend fun getRecoveryCode(
        type: String,
        preferredType: String,
        companyId: Int,
        login: String
    ) = retrofitService.getRecoveryCode(
        JsonObject().apply {
            addProperty("type", type)
            addProperty("preferred_type", preferredType)
            addProperty("company_id", companyId)
            // the login is sent under the key named by its type
            addProperty(type, login)
        }
    )

    /**
     * As in getRecoveryCode, input goes under the key named by type, so type "phone" gives a body
     * member "phone" holding input.
     */
    suspend fun validateRecoveryCode(
        type: String,
        preferredType: String,
        input: String,
        companyId: Int,
        code: String
    ) = retrofitService.validateRecoveryCode(
        JsonObject().apply {
            addProperty("type", type)
            addProperty(type, input)
            addProperty("preferred_type", preferredType)
            addProperty("company_id", companyId)
            addProperty("code", code)
        }
    )

    /**
     * Last step of recovery, and it sends the login and code again with the new password.
     * JsonObject replaces a member on a repeated key, so a type equal to a later key here would
     * lose its value.
     */
    suspend fun saveRecoveryPassword(
        type: String,
        preferredType: String,
        login: String,
        code: String,
        companyId: Int,
        password: String
    ) = retrofitService.saveRecoveryPassword(
        JsonObject().apply {
            addProperty("type", type)
            addProperty("preferred_type", preferredType)
            addProperty(type, login)
            addProperty("code", code)
            addProperty("company_id", companyId)
            addProperty("password", password)
        }
    )

    /**
     * The phone and email code senders send only the code, with no phone, email or company in the
     * body.
     */
    suspend fun sendPhoneCode(phoneCode: String) = retrofitService
        .sendPhoneCode(JsonObject().apply {
            addProperty("code", phoneCode)
        })

    suspend fun sendEmailCode(emailCode: String) = retrofitService
        .sendEmailCode(JsonObject().apply {
            addProperty("code", emailCode)
        })

    suspend fun verifyPhone(phone: String) = retrofitService
        .verifyPhone(JsonObject().apply { addProperty("phone", phone) })

    suspend fun verifyEmail(email: String) = retrofitService
        .verifyEmail(JsonObject().apply { addProperty("email", email) })

    suspend fun setVerificationPassword(password: String) = retrofitService
        .setVerificationPassword(json { to("password", password) })

    suspend fun registration(login: String?, companyId: Int) = retrofitService.registration(json {
        to("company_id", companyId)
        to("login", login)
    })

    /**
     * Each map entry becomes one answer object, so the map keys keep question ids unique. For
     * example, mapOf(3 to "yes") gives {"answers":[{"id":3,"value":"yes"}]}, and an empty map
     * sends an empty array.
     */
    suspend fun sendForm(items: Map<Int, String>) =
        retrofitService.sendForm(JsonObject().apply {
            add("answers", items.map { (id, answer) ->
                json {
                    to("id", id)
                    to("value", answer)
                }
            }.toJsonArray())
        })

    suspend fun getFormDropDownItems(id: Int, page: Int, query: String) =
        retrofitService.getFormDropDownItems(id, page, query)

    /**
     * Adds the auth-specific error deserializer on top of the base configuration. As a type
     * hierarchy adapter, it also covers subclasses of ErrorBean.
     */
    override fun createGson(): GsonBuilder =
        super.createGson().registerTypeHierarchyAdapter(ErrorBean::class.java, AuthErrorDeserializer())

    suspend fun getRootGroups(page: Int) =
        retrofitService.getRootGroups(page).apply { errorChecker.checkError(this) }

    /**
     * The args are flattened into the top level and groups are nested under "groups", so args
     * {"name":"A"} with groups {"city":5} give {"name":"A","groups":{"city":5}}.
     */
    suspend fun verifyUserInfo(
        args: Map<String, String>,
        groups: Map<String, Int?>
    ): BaseElberexBean<Int, Map<String, Any?>> {
        val body = mutableMapOf<String, Any>().apply {
            putAll(args)
            // Put after putAll, so a "groups" entry in args is replaced.
            put("groups", groups)
        }.toJsonObject()

        return retrofitService.verifyUserInfo(body)
    }

    suspend fun getRoute(groupId: Int) = retrofitService.getRoute(json {
        to("group_id", groupId)
    })

    /**
     * The page goes to the API as its own argument, separate from the JSON body, and the same
     * holds for getChildGroups.
     */
    suspend fun getGroupsByParentGroup(groupId: Int, name: String, page: Int) =
        retrofitService.getGroupsByParentGroup(
            json {
                to("root_id", groupId)
                to("name", name)
            },
            page
        )

    suspend fun getChildGroups(rootId: Int, groupId: Int, page: Int) =
        retrofitService.getChildGroups(
            json {
                to("root_id", rootId)
                to("group_id", groupId)
            },
            page
        )

    suspend fun requestLoginSmsCode(phone: String, companyId: Int) =
        retrofitService.requestLoginSmsCode(
            json {
                to("phone", phone)
                to("company_id", companyId)
            }
        )

    suspend fun sendLoginSmsCode(phone: String, code: String, companyId: Int) =
        retrofitService.sendLoginSmsCode(
            json {
                to("phone", phone)
                to("code", code)
                to("company_id", companyId)
            }
        )

    /**
     * Supplies the interface class that the base service is parameterised with.
     */
    override fun getServiceClass(): Class<AuthRetrofitInterface> = AuthRetrofitInterface::class.java
}
