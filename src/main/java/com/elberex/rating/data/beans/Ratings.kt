package com.elberex.rating.data.beans

/**
 * A rating the user takes part in (the old list form).
 */
class Ratings(
    val id: Int,
    val name: String,
    val isMyTeam: Boolean,
    val isTeamRating: Boolean
)
