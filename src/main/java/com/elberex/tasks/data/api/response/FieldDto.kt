package com.elberex.tasks.data.api.response

import com.google.gson.annotations.SerializedName

/**
 * A field of a task. [type]: text, number, date, phone, email, file, image, single_choice or
 * multiple_choice.
 */
class FieldDto(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("hint")
    val hint: String? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("is_required")
    val isRequired: Int? = null,
    @SerializedName("is_scan")
    val isScan: Int? = null,
    @SerializedName("is_camera_only")
    val isCameraOnly: Int? = null,
    @SerializedName("is_geolocation")
    val isGeolocation: Int? = null,
    @SerializedName("is_dropdown")
    val isDropDown: Int? = null,
    @SerializedName("has_comment")
    val hasComment: Int? = null,
    @SerializedName("options")
    val options: List<OptionDto>? = null
)
