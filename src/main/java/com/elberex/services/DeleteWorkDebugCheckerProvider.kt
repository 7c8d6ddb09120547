/*
 * Returns the DebugChecker instance held by the application's assembly whenever it is invoked, as
 * an untyped value.
 */
package com.elberex.services

import com.elberex.core.app.BaseApp
import com.elberex.core.utils.DebugChecker

object DeleteWorkDebugCheckerProvider : () -> Any? {
    override fun invoke(): Any? {
        return BaseApp.getApplication().assembly.getInstance<DebugChecker>()
    }
}
