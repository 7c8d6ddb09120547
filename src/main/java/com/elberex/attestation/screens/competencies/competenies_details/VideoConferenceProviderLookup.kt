/*
 * Supplies the VideoConferenceProvider as a function, fetching it from the application assembly
 * each time it is invoked.
 */
package com.elberex.attestation.screens.competencies.competenies_details

import com.elberex.conference_api.VideoConferenceProvider
import com.elberex.core.app.BaseApp

object VideoConferenceProviderLookup : () -> VideoConferenceProvider {
    override fun invoke(): VideoConferenceProvider =
        BaseApp.getApplication().assembly.getInstance(VideoConferenceProvider::class.java)
}
