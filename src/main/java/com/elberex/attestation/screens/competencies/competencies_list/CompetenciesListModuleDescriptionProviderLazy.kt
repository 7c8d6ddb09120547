/*
 * Supplies a ModuleDescriptionProvider from the application assembly each time it is invoked, so
 * it can serve as a lazy initializer.
 */
package com.elberex.attestation.screens.competencies.competencies_list

import com.elberex.core.app.BaseApp
import com.elberex.core.services.ModuleDescriptionProvider

object CompetenciesListModuleDescriptionProviderLazy :
    Function0<ModuleDescriptionProvider> {
    override fun invoke(): ModuleDescriptionProvider {
        return BaseApp
            .getApplication()
            .assembly
            .getInstance<ModuleDescriptionProvider>()
    }
}
