package com.elberex.attestation.screens.competencies.competencies_list

import com.elberex.attestation.R
import com.elberex.attestation.screens.common.list.AttestationListView

/**
 * The competencies tab's list; its title is the competencies module's title, or the default one.
 */
internal class CompetenciesListView : AttestationListView() {

    override fun getTitle(): String =
        CompetenciesListModuleDescriptionProviderLazy.invoke().getModuleDescription("competencies")?.title
            ?: context.getString(R.string.competencies_screen_title_text)
}
