/*
 * Gson model of the ratings answer: the success object holds Data, and Data holds the list of
 * Rating entries.
 */
package com.elberex.core.data

import com.google.gson.annotations.SerializedName

/**
 * The ratings the user takes part in.
 */
class RatingsResponse(
    @SerializedName("success")
    val success: Data = Data()
) {
    class Data(
        @SerializedName("ratings")
        val ratings: List<Rating> = emptyList()
    )

    /**
     * Every parameter has a default, so Kotlin emits a no-argument constructor and fields missing
     * from the JSON keep 0 or "".
     */
    class Rating(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("name")
        val name: String = "",
        @SerializedName("is_my_team")
        val isMyTeam: Int = 0,
        @SerializedName("is_team_rating")
        val isTeamRating: Int = 0
    )
}
