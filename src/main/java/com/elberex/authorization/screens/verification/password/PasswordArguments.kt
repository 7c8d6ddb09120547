package com.elberex.authorization.screens.verification.password

import com.elberex.screens.ScreenArguments

/** Setting a password after sign-in (or right after self-registration), and the step's progress. */
class PasswordArguments(
    val fromRegistration: Boolean,
    val currentProgress: Int,
    val maxProgress: Int
) : ScreenArguments
