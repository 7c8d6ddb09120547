package com.elberex.authorization.screens.login.login_pass

import com.elberex.screens.ResultScreenArguments

/** Handed back to the login screen after the password was changed: the old one is cleared. */
class LoginChangedResultArguments : ResultScreenArguments()
