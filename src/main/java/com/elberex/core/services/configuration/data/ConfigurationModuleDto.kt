/*
 * Describes one configuration module that Gson parses from JSON, with each property bound to its
 * key through @SerializedName. Only id is non-null, so any other key may be missing from the
 * payload. available is the one property that can be reassigned after parsing. The companion holds
 * the strings that type is compared against.
 */
package com.elberex.core.services.configuration.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson reads default_settings into a HashMap of Any, so its numbers arrive as Double by default
 * unless they are converted.
 */
class ConfigurationModuleDto(

        @SerializedName("id")
        val id: Int,

        @SerializedName("type")
        val type: String?,

        @SerializedName("title")
        val title: String?,

        @SerializedName("available")
        var available: Boolean?,

        @SerializedName("order")
        val order: Int?,

        @SerializedName("default_settings")
        val defaultSettings: HashMap<String, Any>?,

        @SerializedName("link")
        val link: String?,

        @SerializedName("icon")
        val icon: ModuleIcon?) : Serializable {

    companion object {

        const val TYPE_KPI = "kpi"
        const val TYPE_LEARNING_PROGRAMS = "learning_programs"
        const val TYPE_DISCOVERS = "discovers"
        const val TYPE_SHOP = "shop"
        const val TYPE_REGISTRATION = "registration"
        const val TYPE_EVENTS = "events"
        const val TYPE_RESULTS = "results"
        const val TYPE_TEAM = "team"
        const val TYPE_FORMS = "forms"
        const val TYPE_COMPETENCIES = "competencies"
        const val TYPE_MESSAGES = "messages"
        const val TYPE_ACHIEVEMENTS = "achievements"
        const val TYPE_CERTIFICATES = "certificates"
        const val TYPE_EXTERNAL_STATISTIC = "external_statistic"
        const val TYPE_ORG_STRUCTURE = "org_structure"
        const val TYPE_MATERIALS = "materials"

        const val TYPE_DASHBOARD = "dashboard"
        const val TYPE_TASKS = "tasks"
        const val TYPE_INFOS = "infos"
        const val TYPE_EVALUATIONS = "evaluations"

        /**
         * Its value is "learning_materials", so this constant, not TYPE_MATERIALS ("materials"),
         * matches that type string.
         */
        const val TYPE_LEARNING_ITEMS = "learning_materials"

        const val TYPE_LINK = "company_links"
    }
}
