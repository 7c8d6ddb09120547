package com.elberex.core.data.user

import com.elberex.common_api.data.model.FileModel
import com.elberex.core.data.api.GroupBean
import java.io.Serializable

/**
 * The logged-in user of the current company, read from the stored user table.
 */
class User(
    val id: Int,
    val login: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    val phone: String,
    val avatar: FileModel?,
    val groups: List<GroupBean>,
    val role: Role,
    val isEmailVerified: Boolean,
    val allowSkipMaterials: Int,
    val chief: Chief,
    val savePassword: Boolean,
    val useBiometricAuth: Boolean?,
    /** The place in the rating, null when the user has no rating. */
    val rating: Int?,
    val points: Int?,
    val formAnswers: List<FormAnswer>,
    val isGroupManager: Boolean
) : Serializable {

    /** Whether the user may open materials before finishing the required ones. */
    val isAllowSkipMaterials: Boolean
        get() = allowSkipMaterials == 1

    enum class Role { USER, BOSS }

    class FormAnswer(
        val id: Int,
        val name: String,
        answer: String,
        val order: Int
    ) : Serializable {
        val value: String = answer
    }
}
