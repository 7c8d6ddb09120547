/*
 * Holds module settings that Gson fills from JSON, mapping snake_case keys to an SDK key, an SDK
 * secret and an integer calendar-availability flag.
 */
package com.elberex.events

import com.google.gson.annotations.SerializedName

class EventModuleSettings(
    @SerializedName("zoom_android_sdk_key")
    val key: String,
    @SerializedName("zoom_android_sdk_secret")
    val secret: String,
    @SerializedName("calendar_is_available")
    val isCalendarAvailable: Int
)
