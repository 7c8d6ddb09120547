package com.elberex.authorization.screens.lock

import com.elberex.screens.ScreenArguments

/** How many seconds the account stays locked. */
class LoginLockArguments(val expiresIn: Int) : ScreenArguments
