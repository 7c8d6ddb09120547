package com.elberex.core.module.accesscode.modules.screens

import com.elberex.screens.ResultScreenArguments

/**
 * Handed back to the screen under the access-code screen once a valid code was entered.
 */
class AccessCodeResultScreenArguments : ResultScreenArguments()
