/*
 * Gson model of a badge list answer: success holds Data with its badges, an empty list when
 * absent.
 */
package com.elberex.core.data

import com.google.gson.annotations.SerializedName

/**
 * A list of badges.
 */
class RewardsResponse(
    @SerializedName("success")
    val success: Data = Data()
) {
    class Data(
        @SerializedName("badges")
        val badges: List<Reward> = emptyList()
    )
}
