/*
 * Looks up the ElberexTimeHandler in the application assembly each time it is invoked, which suits
 * its use as a lazy initializer.
 */
package com.elberex.myteam.screens.materials_tab.task_details

import com.elberex.core.app.BaseApp
import com.elberex.core.services.time.ElberexTimeHandler

object TimeHandlerProvider : Function0<ElberexTimeHandler> {
    override fun invoke(): ElberexTimeHandler =
        BaseApp
            .getApplication()
            .assembly
            .getInstance(ElberexTimeHandler::class.java)
}
