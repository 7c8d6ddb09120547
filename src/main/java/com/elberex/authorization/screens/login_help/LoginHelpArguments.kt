package com.elberex.authorization.screens.login_help

import com.elberex.screens.ScreenArguments

/** Whether the help list offers password recovery (only from the login/password screen). */
class LoginHelpArguments(val showRestorePassword: Boolean) : ScreenArguments
