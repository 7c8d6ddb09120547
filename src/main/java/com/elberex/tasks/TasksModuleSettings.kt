package com.elberex.tasks

import com.google.gson.annotations.SerializedName

/**
 * The tasks module's settings from its configuration (default_settings).
 */
class TasksModuleSettings(
    @SerializedName("is_multiple_drafts_enabled")
    val isMultipleDraftsEnabled: Boolean? = null
)
