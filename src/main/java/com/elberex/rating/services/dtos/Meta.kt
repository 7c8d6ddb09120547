package com.elberex.rating.services.dtos

import com.google.gson.annotations.SerializedName

/**
 * All fields default to zero, so a response missing any of these keys deserializes with zeros
 * rather than failing.
 */
class Meta(

    /**
     * Departure rating offset
     */
    val offset: Int = 0,

    /**
     * Departure rating limit
     */
    val limit: Int = 0,

    /**
     * Current user position at rating
     */
    @SerializedName("user_position")
    val userPosition: Int = 0,

    /**
     * Rating total count
     */
    @SerializedName("total_count")
    val totalCount: Int = 0,

    /**
     * Current user points at rating
     */
    @SerializedName("user_points")
    val userPoints: Int = 0
)
