/*
 * Supplies the FullSyncService by looking it up in the application assembly on every call.
 */
package com.elberex.profile.screens.dashboard

import com.elberex.core.app.BaseApp
import com.elberex.core.services.FullSyncService

val fullSyncServiceSource: () -> FullSyncService = {
    BaseApp.getApplication().assembly.getInstance(FullSyncService::class.java)
}
