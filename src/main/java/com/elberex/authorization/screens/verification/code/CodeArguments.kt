package com.elberex.authorization.screens.verification.code

import com.elberex.screens.ScreenArguments

/** Confirming an e-mail or phone ("email"/"phone") by the code sent to it; the step's progress. */
class CodeArguments(
    val type: String,
    val inputedAdress: String,
    val currentProgress: Int,
    val maxProgress: Int
) : ScreenArguments
