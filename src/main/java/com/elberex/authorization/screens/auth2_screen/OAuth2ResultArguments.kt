package com.elberex.authorization.screens.auth2_screen

import com.elberex.screens.ResultScreenArguments

/** The query of the redirect the sign-in page ended on, handed back to the sign-in screen. */
class OAuth2ResultArguments(val data: Map<String, Any>) : ResultScreenArguments()
