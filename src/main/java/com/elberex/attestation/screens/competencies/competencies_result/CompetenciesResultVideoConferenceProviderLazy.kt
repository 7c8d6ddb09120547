/*
 * Returns the VideoConferenceProvider from the application assembly on each invoke; the result
 * presenter passes it to lazy, so the lookup happens on first use.
 */
package com.elberex.attestation.screens.competencies.competencies_result

import com.elberex.conference_api.VideoConferenceProvider
import com.elberex.core.app.BaseApp

object CompetenciesResultVideoConferenceProviderLazy :
    Function0<VideoConferenceProvider> {
    override fun invoke(): VideoConferenceProvider {
        return BaseApp
            .getApplication()
            .assembly
            .getInstance<VideoConferenceProvider>()
    }
}
