/*
 * Gson maps the profile JSON onto these classes by their @SerializedName keys. Numeric fields such
 * as user_type, allow_skip_material and is_group_manager arrive as nullable Int. The nested
 * classes hold the need_verify, chief and form_answers objects.
 */
package com.elberex.user_api.data.network

import com.elberex.common_api.data.network.FileDto
import com.google.gson.annotations.SerializedName

/**
 * The user's profile as the server sends it.
 */
class UserDto(
    @SerializedName("id") val id: Int,
    @SerializedName("login") val login: String?,
    @SerializedName("first_name") val firstName: String?,
    @SerializedName("last_name") val lastName: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("phone") val phone: String?,
    @SerializedName("avatar") val avatar: FileDto?,
    @SerializedName("groups") val groups: List<UserGroupDto>?,
    @SerializedName("user_type") val userType: Int?,
    @SerializedName("need_verify") val needToVerify: NeedToVerify?,
    @SerializedName("allow_skip_material") val allowSkipMaterial: Int?,
    @SerializedName("chief") val chief: Chief?,
    @SerializedName("form_answers") val formAnswers: List<FormAnswer>?,
    @SerializedName("is_group_manager") val isGroupManager: Int?
) {
    /**
     * need_verify carries only a nullable list of user field names.
     */
    class NeedToVerify(@SerializedName("user_fields") val userFields: List<String>?)

    /**
     * The chief's name, phone and email are each nullable, independently of one another.
     */
    class Chief(
        @SerializedName("name") val name: String?,
        @SerializedName("phone") val phone: String?,
        @SerializedName("email") val email: String?
    )

    /**
     * Besides its id, name and answer, each answer has an order key that comes from the server.
     */
    class FormAnswer(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String,
        @SerializedName("answer") val answer: String,
        @SerializedName("order") val order: Int
    )
}
