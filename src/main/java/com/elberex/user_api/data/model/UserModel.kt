package com.elberex.user_api.data.model

import com.elberex.common_api.data.model.FileModel

/**
 * The signed-in user as the features see it.
 */
data class UserModel(
    val id: Int,
    val login: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    val phone: String,
    val avatar: FileModel,
    val groups: List<Group>,
    val formAnswers: List<Form>,
    val isAdmin: Boolean,
    val isEmailVerified: Boolean,
    val hasAvailableSkipMaterials: Boolean,
    val manager: Manager?,
    val rating: Rating?
) {
    /** A manager (user type 1). */
    val isManager: Boolean
        get() = isAdmin

    val allowSkipMaterials: Boolean
        get() = hasAvailableSkipMaterials

    /** A group with its chain of sub-groups. */
    data class Group(val id: Int, val name: String, val child: Group?)

    /** An answer of the user's profile form. */
    data class Form(val id: Int, val name: String, val value: String)

    /** The user's chief. */
    data class Manager(val name: String, val email: String, val phone: String)

    data class Rating(val place: Int, val points: Int)
}
