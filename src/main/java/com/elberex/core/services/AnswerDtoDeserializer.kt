package com.elberex.core.services

import com.elberex.core.data.common.QuestionImage
import com.elberex.core.data.learn.AnswerDTO
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Reads a test answer option whose "correct" comes as a boolean, a number (0/1) or a string
 * ("0"/"1"), and whose "image" may be an object or absent. [gson] is asked lazily, since the
 * service's Gson is built from the builder this deserializer is registered on.
 */
class AnswerDtoDeserializer(private val gson: () -> Gson) : JsonDeserializer<AnswerDTO> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): AnswerDTO {
        val obj = json?.takeIf { it.isJsonObject }?.asJsonObject ?: return AnswerDTO()
        val correct = obj.get("correct")?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive?.let {
            when {
                it.isBoolean -> it.asBoolean
                it.isNumber -> it.asInt == 1
                else -> it.asString == "1" || it.asString.equals("true", true)
            }
        } ?: false
        val image = obj.get("image")?.takeIf { it.isJsonObject }?.let { gson().fromJson(it, QuestionImage::class.java) }
        return AnswerDTO(
            id = obj.get("id")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0,
            text = obj.get("text")?.takeIf { it.isJsonPrimitive }?.asString,
            image = image,
            correct = correct
        )
    }
}
