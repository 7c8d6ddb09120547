package com.elberex.core.view.results_widget

import com.google.gson.annotations.SerializedName

/**
 * The counts of a kind of material by state: passed, failed, not started (or not yet checked) and,
 * for events, attended.
 */
class Amount(
    val success: Int = 0,
    val fail: Int = 0,
    @SerializedName("not_started")
    val notStarted: Int = 0,
    val participated: Int = 0
) {
    val total: Int
        get() = success + fail + notStarted + participated
}
