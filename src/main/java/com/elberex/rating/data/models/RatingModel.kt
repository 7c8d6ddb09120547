/*
 * Describes one rating entry: its composite id, display name, and whether it ranks teams or
 * groups.
 */
package com.elberex.rating.data.models

data class RatingModel(
    val id: RatingId,
    val name: String,
    val type: Type
) {

    enum class Type {
        TEAM,
        GROUP
    }

    data class RatingId(
        val ratingId: Int,
        val isMyTeam: Boolean,
    )
}
