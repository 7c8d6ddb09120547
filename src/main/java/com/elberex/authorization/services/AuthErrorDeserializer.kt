/*
 * Deserializes ErrorBean in two passes: a plain reflective parse of the whole object, then a
 * second look at the log field that replaces it with a concrete class chosen by which keys it
 * holds. Object logs map to login, password-request or access-log errors, or otherwise to errorLog
 * via the bean's own type argument. Array logs are read as message lists when the first element
 * looks like one.
 */
package com.elberex.authorization.services

import com.elberex.authorization.data.requests.LoginError
import com.elberex.core.data.api.ErrorBean
import com.elberex.core.data.api.PasswordRequestError
import com.elberex.core.module.accesscode.api.AccessLogError
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class AuthErrorDeserializer : JsonDeserializer<ErrorBean<Any>> {

    /**
     * A Gson with no adapters registered, so parsing the bean here never calls back into this
     * deserializer.
     */
    private val gson = Gson()

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ErrorBean<Any> {

        // This first pass fills every field; log is overwritten below only when its shape is
        // recognised.
        val errorBean = gson.fromJson<Any>(json, typeOfT) as ErrorBean<Any>

        json.asJsonObject.apply {
            if (has("log")) {
                get("log").let {
                    when {
                        it is JsonObject -> {
                            when {
                                // Order matters: an object holding expires_in and
                                // password_validation_result but no attempts lands here, not in
                                // the password branch.
                                it.has("expires_in") && !it.has("attempts") -> errorBean.log =
                                    gson.fromJson<LoginError>(it, LoginError::class.java)
                                it.has("password_validation_result") -> errorBean.log =
                                    gson.fromJson<PasswordRequestError>(
                                        it,
                                        PasswordRequestError::class.java
                                    )
                                it.has("expires_in") && it.has("attempts") -> errorBean.log =
                                    gson.fromJson<AccessLogError>(it, AccessLogError::class.java)
                                else -> {
                                    // Takes the first type argument of the requested type, for
                                    // example T in ErrorBean<T>; a non-parameterized type gives
                                    // null.
                                    val type =
                                        (typeOfT as? ParameterizedType)?.actualTypeArguments?.firstOrNull()
                                    errorBean.errorLog = listOf(gson.fromJson<Any>(it, type))
                                }
                            }
                        }
                        // Only the first element is checked, yet the whole array is parsed as
                        // ArrayList<MessageErrorType>; an empty array or a non-object first
                        // element leaves log from the first pass.
                        it is JsonArray -> {
                            it.size()
                            (it.firstOrNull() as? JsonObject)?.apply {
                                when {
                                    has("messages") || has("message") -> errorBean.log =
                                        gson.fromJson<ArrayList<MessageErrorType>>(
                                            it,
                                            object : TypeToken<ArrayList<MessageErrorType>>() {}.type
                                        )
                                }
                            }
                        }
                        else -> Unit
                    }
                }
            }
        }
        // Returns the same instance from the first pass, with log or errorLog replaced only where
        // a branch matched.
        return errorBean
    }
}
