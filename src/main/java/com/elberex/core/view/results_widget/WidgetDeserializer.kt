/*
 * Parses a widget object into WidgetRaw after normalizing its data field. For five widget types,
 * array or object data is wrapped as {name: data} so that WidgetDataDeserializer can recognize it
 * by that key. The JSON tree is changed in place before Gson reads it.
 */
package com.elberex.core.view.results_widget

import com.elberex.core.utils.json
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

internal class WidgetDeserializer(
    private val gson: () -> Gson
) : JsonDeserializer<Widget> {

    override fun deserialize(
        jsonElement: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Widget = jsonElement.asJsonObject.also { adJsonObject ->
        when(adJsonObject["type"].asString) {
            //Приводим data к единой структуре: оборачиваем её в объект с ключом name
            learningItems -> moveToData(adJsonObject, "learning_items_type")
            deadlineContent -> moveToData(adJsonObject, "deadline_content")
            favorites -> moveToData(adJsonObject, "favorites")
            payAttention -> moveToData(adJsonObject, "pay_attention")
            monthFocus -> moveToData(adJsonObject, monthFocus)
        }
    }.let { jsonObject ->
        gson().fromJson(jsonObject, WidgetRaw::class.java)
    }

    private fun moveToData(jsonObject: JsonObject, name: String) {
        // The deep copy detaches the value before "data" is removed and re-added inside the
        // wrapper.
        val data = jsonObject["data"].deepCopy()
        // Primitive or JSON-null data is left as it is, so those widgets reach
        // WidgetDataDeserializer unwrapped.
        when {
            data.isJsonArray -> {
                jsonObject.remove("data")
                val jsonData = json {
                    name to data
                }
                jsonObject.add("data", jsonData)
            }
            data.isJsonObject -> {
                jsonObject.remove("data")
                val jsonData = json {
                    name to data
                }
                jsonObject.add("data", jsonData)
            }
        }
    }
}
