package com.elberex.authorization.screens.verification.email_or_phone

import com.elberex.screens.ScreenArguments

/** Which of the two is asked for ("email"/"phone"), and the step's progress. */
class EmailOrPhoneArguments(
    val type: String,
    val currentProgress: Int,
    val maxProgress: Int
) : ScreenArguments
