/*
 * Supplies an ElberexTimeHandler on each invoke by asking the application assembly for an instance
 * of that class.
 */
package com.elberex.tasks.screens.process

import com.elberex.core.app.BaseApp
import com.elberex.core.services.time.ElberexTimeHandler

internal object ElberexTimeHandlerProvider : Function0<ElberexTimeHandler> {
    override fun invoke(): ElberexTimeHandler =
        BaseApp.application.assembly.getInstance(ElberexTimeHandler::class.java)
}
