/*
 * Exposes the module description provider as a no-argument function that fetches it from the
 * application's assembly on each call.
 */
package com.elberex.profile.screens.profile

import com.elberex.core.app.BaseApp
import com.elberex.core.services.ModuleDescriptionProvider

object ModuleDescriptionProviderLoader : () -> ModuleDescriptionProvider? {
    override fun invoke(): ModuleDescriptionProvider =
        BaseApp.getApplication().assembly.getInstance(ModuleDescriptionProvider::class.java)
}
