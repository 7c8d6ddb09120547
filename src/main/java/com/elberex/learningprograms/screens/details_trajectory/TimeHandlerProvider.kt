/*
 * Fetches the ElberexTimeHandler from the application assembly each time it is invoked.
 */
package com.elberex.learningprograms.screens.details_trajectory

import com.elberex.core.app.BaseApp
import com.elberex.core.services.time.ElberexTimeHandler

internal object TimeHandlerProvider : (() -> ElberexTimeHandler) {

    override fun invoke(): ElberexTimeHandler =
        BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)
}
