/*
 * Turns a widget's data element into a concrete WidgetData by looking at its shape rather than an
 * explicit type. Arrays become typed WidgetLists, with the type chosen from the keys of the first
 * element. Objects map to a DTO through the first marker key found in a fixed order. All parsing
 * goes through the Gson returned by the supplied function, and unrecognized input yields an empty
 * WidgetData instead of an exception.
 */
package com.elberex.core.view.results_widget

import com.elberex.core.screens.kpi.dto.KpiInfoDto
import com.elberex.core.screens.kpi.dto.KpiInformation
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * The Gson is fetched by calling this function on every deserialize call rather than being held
 * directly.
 */
internal class WidgetDataDeserializer(
    private val gson: () -> Gson
) : JsonDeserializer<WidgetData> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): WidgetData {
        return when (json) {
            is JsonArray -> {
                // This untyped empty list is returned for an empty array, for a first element that
                // is not an object, and for a first element with none of the checked keys.
                var widgetList: WidgetList<*> = WidgetList<Any>()
                if (json.size() != 0) {
                    // Only the first element is inspected; the whole array is parsed with the type
                    // it selects.
                    val jsonObject = json[0] as? JsonObject
                    jsonObject?.apply {
                        when {
                            // Order matters here: an element with both entity_id and amount is
                            // read as LastActivityItem.
                            has("entity_id") -> {
                                widgetList = gson().fromJson(
                                    json,
                                    object : TypeToken<WidgetList<LastActivityItem>>() {}.type
                                )
                            }
                            // Results rows carry their counts as an object, KPI values as a number.
                            has("amount") && get("amount").isJsonObject -> widgetList =
                                gson().fromJson(json, object : TypeToken<WidgetList<ResultData>>() {}.type)
                            // For example, {"amount": 5} reaches this branch and gives KpiItem,
                            // while {"amount": {...}} already matched ResultData above.
                            has("amount") -> widgetList =
                                gson().fromJson(json, object : TypeToken<WidgetList<KpiItem>>() {}.type)
                        }
                    }
                }
                widgetList
            }
            is JsonObject -> {
                // Checks run from top to bottom and the first key present wins, so an object with
                // both "users" and "badges" becomes MyTeamData.
                when {
                    // WidgetDeserializer wraps this data under the key; the DTO is read from the
                    // inner element, not from the wrapper.
                    json.has("pay_attention") -> gson().fromJson(
                        json.get("pay_attention"),
                        PayAttentionDto::class.java
                    )
                    json.has("users") -> gson().fromJson(json, MyTeamData::class.java)
                    json.has("badges") -> gson().fromJson(json, RewardData::class.java)
                    json.has("learning_programs") -> gson().fromJson(
                        json,
                        LearningProgramData::class.java
                    )
                    json.has("learning_items_type") -> gson().fromJson(
                        json.get("learning_items_type"),
                        LearningProgramData::class.java
                    )
                    json.has("tests") -> gson().fromJson(json, TestData::class.java)
                    json.has("place") -> gson().fromJson(json, RatingData::class.java)
                    json.has("discovers") -> gson().fromJson(json, DiscoverData::class.java)
                    json.has("info_string") -> gson().fromJson(json, KpiInformation::class.java)
                    json.has("total_amount") -> gson().fromJson(json, KpiInfoDto::class.java)
                    json.has("favorites") -> gson().fromJson(json, FavoritesData::class.java)
                    // Unlike pay_attention, the whole wrapper object is passed to Gson here.
                    json.has("deadline_content") -> gson().fromJson(
                        json,
                        DeadlineContentData::class.java
                    )
                    json.has("slides") -> gson().fromJson(json, BannersData::class.java)
                    json.has(monthFocus) -> gson().fromJson(json.get(monthFocus), MonthFocusData::class.java)
                    json.has("last_active") -> gson().fromJson(json, LastActiveData::class.java)
                    // "image" is checked last, so an object that also has any earlier marker key
                    // is parsed as that earlier type.
                    json.has("image") -> gson().fromJson(json, ContinueData::class.java)
                    else -> object : WidgetData {}
                }
            }
            else -> object : WidgetData {}
        }
    }
}
