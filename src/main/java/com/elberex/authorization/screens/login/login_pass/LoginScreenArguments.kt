package com.elberex.authorization.screens.login.login_pass

import com.elberex.screens.ScreenArguments

/** Set when the fingerprint was already confirmed for this login, so sign-in starts at once. */
class LoginScreenArguments(val byBiometricLogin: String?) : ScreenArguments
