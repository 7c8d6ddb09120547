package com.elberex.learningprograms.data.api.response

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Reads a question's user answers in any of their forms: an array of option ids, an array of
 * texts (files, inputs), or an array of objects whose first two values make a pair (accordance
 * value → accordance id, gap blank → value id). [gson] is asked lazily (see the service).
 */
class UserAnswersDeserializer(private val gson: () -> Gson) : JsonDeserializer<ProgramMaterialTestUserResultDto.UserAnswers> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): ProgramMaterialTestUserResultDto.UserAnswers {
        val ids = mutableListOf<Int>()
        val texts = mutableListOf<String>()
        val pairs = linkedMapOf<String, String>()
        val array = when {
            json == null || json.isJsonNull -> return ProgramMaterialTestUserResultDto.UserAnswers()
            json.isJsonArray -> json.asJsonArray
            else -> gson().toJsonTree(listOf(json)).asJsonArray
        }
        array.forEach { element ->
            when {
                element.isJsonObject -> element.asJsonObject.entrySet().map { it.value }.let { values ->
                    if (values.size >= 2) pairs[values[0].asString] = values[1].asString
                }
                element.isJsonPrimitive && element.asJsonPrimitive.isNumber -> ids += element.asInt
                element.isJsonPrimitive -> texts += element.asString
            }
        }
        return ProgramMaterialTestUserResultDto.UserAnswers(ids, texts, pairs)
    }
}
