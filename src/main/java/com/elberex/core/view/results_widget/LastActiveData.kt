package com.elberex.core.view.results_widget

import com.google.gson.annotations.SerializedName

/**
 * When the user was last active (timestamp).
 */
class LastActiveData(
    @SerializedName("last_active")
    val lastActive: Long? = null
) : WidgetData
