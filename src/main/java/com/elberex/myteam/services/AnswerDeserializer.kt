package com.elberex.myteam.services

import com.elberex.myteam.services.dtos.answers.ImageOption
import com.elberex.myteam.services.dtos.answers.Option
import com.elberex.myteam.services.dtos.answers.StringOption
import com.elberex.commonresources.data.api.Image
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * An answer option is sent as a plain text, or as an image object ({"origin": {"url": ...}} or
 * {"url": ...}); anything else reads as an empty text.
 */
class AnswerDeserializer(private val gson: () -> Gson) : JsonDeserializer<Option> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Option {
        if (json == null || json.isJsonNull) return StringOption("")
        if (json.isJsonPrimitive) return StringOption(json.asString)
        if (json.isJsonObject) {
            val obj = json.asJsonObject
            val file = obj.get("origin")?.takeIf { it.isJsonObject }?.asJsonObject ?: obj
            file.get("url")?.takeIf { it.isJsonPrimitive }?.let { return ImageOption(Image(it.asString)) }
        }
        return StringOption(gson().toJson(json))
    }
}
