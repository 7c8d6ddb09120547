package com.elberex.profile.utils

import com.elberex.profile.screens.edit.Texts

/** The texts of the profile's edit screens: field names, hints and messages. */
interface IResourceManager {
    val login: String
    val password: String
    val phone: String
    val email: String
    val emailHint: String
    val passwordHint: String
    val group: String

    fun getString(text: Texts): String

    /** The message for a server error code. */
    fun getStringByErrorCode(code: Int): String
}
