/*
 * Gson model of a task with its settings and its fields. Every flag and count is a nullable Int,
 * so absent keys stay null, while the id and category id default to 0. The fields list holds the
 * FieldDto entries that answers are given to.
 */
package com.elberex.tasks.data.api.response

import com.elberex.common_api.data.network.ImageDto
import com.google.gson.annotations.SerializedName

/**
 * A task as the server sends it. Flags are 0/1; [answersLimitPeriod] is day, week or month and
 * [completionType] check (reviewed) or success.
 */
class TaskDto(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("category_id")
    val categoryId: Int = 0,
    @SerializedName("image")
    val image: ImageDto? = null,
    @SerializedName("is_favorite")
    val isFavorite: Int? = null,
    @SerializedName("is_new")
    val isNew: Int? = null,
    @SerializedName("is_rating")
    val isRating: Int? = null,
    @SerializedName("max_points")
    val maxPoints: Int? = null,
    @SerializedName("is_answers_limit_reached")
    val isAnswersLimitReached: Int? = null,
    @SerializedName("answers_limit_period")
    val answersLimitPeriod: String? = null,
    @SerializedName("completion_type")
    val completionType: String? = null,
    @SerializedName("completion_text")
    val completionText: String? = null,
    @SerializedName("is_repeatable")
    val isRepeatable: Int? = null,
    @SerializedName("geolocation")
    val geolocation: GeolocationDto? = null,
    @SerializedName("fields")
    val fields: List<FieldDto>? = null
) {
    /**
     * Numeric flags for the user's location at the start and at the end of an answer, matching the
     * start and send locations that GeoLocationPostDto carries.
     */
    class GeolocationDto(
        @SerializedName("on_start")
        val onStart: Int? = null,
        @SerializedName("on_end")
        val onEnd: Int? = null
    )
}
