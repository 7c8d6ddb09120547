package com.elberex.authorization.screens.edit_password

import com.elberex.screens.ScreenArguments

/** The recovery the new password is for: how the code was sent, to what login, and the code. */
class EditPasswordArguments(
    val type: String,
    val preferredType: String,
    val input: String,
    val code: String
) : ScreenArguments
