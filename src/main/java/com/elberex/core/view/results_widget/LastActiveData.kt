package com.elberex.core.view.results_widget

import com.google.gson.annotations.SerializedName

/**
 * When the user was last active, as the server words it ("2 days ago").
 */
class LastActiveData(
    @SerializedName("last_active")
    val lastActive: String? = null
) : WidgetData
