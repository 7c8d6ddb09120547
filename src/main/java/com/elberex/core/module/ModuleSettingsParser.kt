package com.elberex.core.module

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Turns a module's default settings (a map from the server configuration) into a settings
 * class: `gson.fromJson(gson.toJson(settings), Type::class.java)`.
 */
@Singleton
class ModuleSettingsParser @Inject constructor() {
    val gson: Gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()

    fun <T> parse(settings: Map<String, Any>?, type: Class<T>): T? =
        settings?.let { gson.fromJson(gson.toJson(it), type) }
}
