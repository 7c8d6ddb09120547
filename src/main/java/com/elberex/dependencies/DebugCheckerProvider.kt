/*
 * Supplies a DebugChecker on each call by fetching it from the application's assembly.
 */
package com.elberex.dependencies

import com.elberex.core.app.BaseApp
import com.elberex.core.utils.DebugChecker

internal object DebugCheckerProvider : (() -> DebugChecker) {
    override operator fun invoke() = BaseApp.getApplication().assembly.getInstance(DebugChecker::class.java)
}
