package com.elberex.core.services

import com.elberex.core.data.api.ErrorBean
import com.elberex.core.data.api.PasswordRequestError
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

/**
 * Reads a server error whose log may be the result of a password check: such a log becomes a
 * [PasswordRequestError]; any other log stays as Gson reads it.
 */
class PasswordErrorLogDeserializer : JsonDeserializer<ErrorBean<Any>> {

    private val gson = Gson()

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ErrorBean<Any> {
        // The plain Gson has no adapters, so this does not call the deserializer again.
        @Suppress("UNCHECKED_CAST")
        val errorBean = gson.fromJson<Any>(json, typeOfT) as ErrorBean<Any>
        val log = (json as? JsonObject)?.get("log")
        if (log is JsonObject && log.has("password_validation_result")) {
            errorBean.log = gson.fromJson(log, PasswordRequestError::class.java)
        }
        return errorBean
    }
}
