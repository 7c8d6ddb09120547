package com.elberex.core.module.accesscode.modules.screens

import com.elberex.screens.ScreenArguments

/**
 * What the access-code screen opens with: attempts left (0 = locked) and the lock time left in
 * seconds; the screen updates both after each try.
 */
class AccessCodeScreenArguments(attemptsAmount: Int, expirationTime: Int) : ScreenArguments {
    var attempts: Int = attemptsAmount
    var expiresIn: Int = expirationTime
}
