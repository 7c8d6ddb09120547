/*
 * Pager view of the evaluations screen, laid out by screen_attestation_home. Its toolbar title is
 * the evaluations module's configured title.
 */
package com.elberex.attestation.screens.attestation

import com.elberex.attestation.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.screens.InfinityPagerView
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.configuration.data.ConfigurationModuleDto
import javax.inject.Inject

/**
 * The evaluations screen's tabs; the title is the module's.
 */
class AttestationHomeView @Inject constructor() : InfinityPagerView<AttestationHomePresenter>() {

    override fun getLayoutId(): Int = R_2.layout.screen_attestation_home

    override fun updateToolbar() {
        // Looks the provider up on each toolbar update. It falls back to tests_screen_title_text
        // when the module has no description or the title is null.
        title = BaseApp.getApplication().assembly.getInstance(ModuleDescriptionProvider::class.java)
            .getModuleDescription(ConfigurationModuleDto.TYPE_EVALUATIONS)?.title
            ?: context.getString(R_2.string.tests_screen_title_text)
    }
}
